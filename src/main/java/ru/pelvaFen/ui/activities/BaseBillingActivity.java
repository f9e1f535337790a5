package ru.pelvaFen.ui.activities;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.util.IabHelper;

/**
 * A screen with its own toolbar that can buy a subscription through the store's billing.
 */
public class BaseBillingActivity extends AppCompatActivity {

    protected ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();

    private IabHelper mIabHelper;

    /** Makes the toolbar the action bar, with an up arrow that goes back. */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public IabHelper getIabHelper() {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(this);
        }
        return mIabHelper;
    }

    /** Sets up the billing connection; the listener hears whether it worked. */
    public void connect(IabHelper.OnIabSetupFinishedListener listener) {
        getIabHelper().startSetup(listener);
    }
}
