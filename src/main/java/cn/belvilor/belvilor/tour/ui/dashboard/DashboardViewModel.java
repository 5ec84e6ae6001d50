/*
 * Holds one fixed text in LiveData, set in the constructor and never changed afterwards, so
 * observers of getText only ever receive that single value.
 */
package cn.belvilor.belvilor.tour.ui.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("活动页面");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
