/*
 * Binds the views of the activity_smb_storage layout to typed, final fields so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which hand the new tree to bind, or calls bind directly on a tree that is already
 * inflated. bind resolves eleven child IDs in a fixed order and builds the object only when every
 * one is found. The first ID that resolves to nothing ends the search and raises an exception
 * naming it. An instance holds no state beyond these view references.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * The constructor is private and is reached only after every lookup in bind has succeeded, so each
 * public field is non-null for the life of the object.
 */
public final class ActivitySmbStorageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final LinearLayout connectionStatusLayout;

  @NonNull
  public final TextView connectionStatusText;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final EditText serverAddress;

  @NonNull
  public final RecyclerView serversRecyclerView;

  @NonNull
  public final EditText shareName;

  @NonNull
  public final RecyclerView sharesRecyclerView;

  @NonNull
  public final EditText username;

  /**
   * Stores the references exactly as given and does no checks of its own, because bind rejects any
   * null before it calls here.
   */
  private ActivitySmbStorageBinding(@NonNull LinearLayout rootView, @NonNull Button connectButton,
      @NonNull LinearLayout connectionStatusLayout, @NonNull TextView connectionStatusText,
      @NonNull Button disconnectButton, @NonNull EditText password, @NonNull Button scanButton,
      @NonNull EditText serverAddress, @NonNull RecyclerView serversRecyclerView,
      @NonNull EditText shareName, @NonNull RecyclerView sharesRecyclerView,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.connectionStatusLayout = connectionStatusLayout;
    this.connectionStatusText = connectionStatusText;
    this.disconnectButton = disconnectButton;
    this.password = password;
    this.scanButton = scanButton;
    this.serverAddress = serverAddress;
    this.serversRecyclerView = serversRecyclerView;
    this.shareName = shareName;
    this.sharesRecyclerView = sharesRecyclerView;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmbStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached, and the layout_ attributes on the layout's root
    // element are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmbStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. With true, LayoutInflater would
    // return the parent rather than the inflated root, and bind needs the root itself. parent is
    // still passed so that layout params can be built for the root from it.
    View root = inflater.inflate(R.layout.activity_smb_storage, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // If a lookup in bind fails at this point, the exception is raised after addView, so the
    // incomplete tree stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySmbStorageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so the exception can name the missing view.
    int id;
    // The labelled block is a shared exit. Any break skips the return and falls through to the
    // exception, with id still holding the ID of the lookup that failed.
    missingId: {
      id = R.id.connect_button;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.connection_status_layout;
      LinearLayout connectionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusLayout == null) {
        break missingId;
      }

      id = R.id.connection_status_text;
      TextView connectionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusText == null) {
        break missingId;
      }

      id = R.id.disconnect_button;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.scan_button;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.server_address;
      EditText serverAddress = ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      id = R.id.servers_recycler_view;
      RecyclerView serversRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (serversRecyclerView == null) {
        break missingId;
      }

      id = R.id.share_name;
      EditText shareName = ViewBindings.findChildViewById(rootView, id);
      if (shareName == null) {
        break missingId;
      }

      id = R.id.shares_recycler_view;
      RecyclerView sharesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sharesRecyclerView == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActivitySmbStorageBinding((LinearLayout) rootView, connectButton,
          connectionStatusLayout, connectionStatusText, disconnectButton, password, scanButton,
          serverAddress, serversRecyclerView, shareName, sharesRecyclerView, username);
    }
    // Example: if share_name is absent, the first eight lookups succeed and id is R.id.share_name
    // at the break. getResourceName then gives it in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
