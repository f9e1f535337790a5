/*
 * Shows a confirmation dialog whose button asks the server to delete the current user account. The
 * request sends the version code, app request, market and user identifier as query parameters, and
 * Retrofit returns the answer through a callback. On a message of "ok", the stored account strings
 * are cleared, the next launch is marked as a first start, ImgObj rows with a non-empty sid are
 * deleted, and the host activity finishes with RESULT_USER_DELETED. A non-ok message, a network
 * failure or an exception while building the request shows an error toast.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.activeandroid.query.Delete;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.responses.DeleteUser;
import ru.pelvaFen.ui.activities.MainActivity;

public class deleteUserDialogFragment extends DialogFragment {

    TextView mBtnDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with DialogStyle removes the dialog's title bar.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_delete_user, container, false);

        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer may come after the dialog is dismissed or the screen turned, when the
                // fragment is detached: the callbacks use the activity taken here.
                final Activity activity = getActivity();
                try {
                    // Declared final because the async callback uses it after onClick returns.
                    final PrefHelper helper = new PrefHelper(getActivity(), "main");
                    String app = ConfigHelper.getAppRequest();
                    // A package lookup failure throws here and lands in the catch below, which
                    // shows the error toast and dismisses.
                    int ver = FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode;

                    Map<String, Object> queryParams = new HashMap<>();
                    queryParams.put("ver", ver);
                    queryParams.put("app", app);
                    queryParams.put("market", ConfigHelper.getMarket());
                    queryParams.put("user", FonApplication.getInstance().getIdentificator());

                    // A new adapter is built on each click; LogLevel.FULL logs the whole request
                    // and response, including the query parameters.
                    RestAdapter mRestAdapter = new RestAdapter.Builder()
                            .setEndpoint(HttpHelper.BASE_URL)
                            .setLogLevel(RestAdapter.LogLevel.FULL)
                            .build();
                    HttpService.DelUser mService = mRestAdapter.create(HttpService.DelUser.class);
                    // The call returns at once, and Retrofit delivers success or failure later on
                    // the main thread.
                    mService.getDel(queryParams, new Callback<DeleteUser>() {
                        @Override
                        public void success(DeleteUser res, Response response) {
                            // A null body returns without a toast, leaving the dialog open.
                            if(res == null) {
                                return;
                            }
                            if (res.getMess() != null && res.getMess().equals("ok")) {
                                // Saving null under user, auch and email drops the credentials
                                // before the first-start flag and the local image rows are reset.
                                helper.saveString("user", null);
                                helper.saveString("auch", null);
                                helper.saveString("email", null);
                                // устанавливаем первый старт в true
                                SettingsPref.setFirstStart(activity, true);
                                // также всё нужно удалить
                                new Delete().from(ImgObj.class).where("sid != ''").execute();

                                Intent returnIntent = new Intent();
                                // RESULT_USER_DELETED is set before the host activity finishes,
                                // so a caller that started it for a result receives it.
                                activity.setResult(MainActivity.RESULT_USER_DELETED, returnIntent);
                                activity.finish();

                                Toast.makeText(activity, activity.getString(R.string.delete_user_toast), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            // Reached on both the ok and the error branch; a detached dialog is
                            // already gone.
                            if (isAdded()) {
                                deleteUserDialogFragment.this.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                            if (isAdded()) {
                                deleteUserDialogFragment.this.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    // This runs synchronously inside onClick, so getActivity() is still attached
                    // here.
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    deleteUserDialogFragment.this.dismiss();
                    e.printStackTrace();
                }

            }
        });

        return view;
    }
}
