/*
 * Declares an empty final class in the activity package; it has no declared members and holds no
 * behavior.
 */
package cn.belvilor.belvilor.tour.activity;

public final class CloudStorageActivity$SyncTask$$ExternalSyntheticBackport0 {}
