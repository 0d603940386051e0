/*
 * Hosts the app's three alarm pages (home, radio, playlist) as fragments in a ViewPager with a tab
 * strip, and routes the callbacks they raise back into the other pages. It also runs the options
 * menu (add alarm, connect or disconnect, preferences, share, quit) and connects through
 * deezerConnect, whose session is restored, saved and cleared with SessionStore. Errors from
 * fragments or the login flow are mapped to negative error codes and shown in one reused
 * InfoDialog, through the same "dialog" tag as the alarm dialog. The fragment fields and
 * menuConnexion are shared state: onCreate must set the fragments, and onCreateOptionsMenu must
 * set menuConnexion, before disConnectFromDeezer or DialogHandler.onComplete touch them.
 */
package com.galralia.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.galralia.android.adapter.MyPagerAdapter;
import com.galralia.android.data.DataManager;
import com.galralia.android.event.onErrorListener;
import com.galralia.android.event.onMusicListener;
import com.galralia.android.fragments.AlarmDialog;
import com.galralia.android.fragments.GalraLiaFragment;
import com.galralia.android.fragments.DeezPlaylistFragment;
import com.galralia.android.fragments.DeezRadioFragment;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.popup.Popup;
import com.galralia.android.popup.PopupClose;
import com.galralia.android.util.Configuration;
import com.galralia.android.util.MyConnectivityManager;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The radio and playlist fragments call back into this activity as music and error listeners; the
 * alarm dialog reports its saved changes through onDataAlarmDialoChanged.
 */
public class DeezFragmentActivity extends ActionBarActivity implements onMusicListener, onErrorListener, AlarmDialog.onDataAlarmDialogChangeListener
{

    public static final int FRAGMENT_HOME_ALARM = 0;
    public static final int REQUEST_CODE_PLAYLIST = 135;

    public static enum RING_TYPE {
        DEFAULT, RADIO, PLAYLIST_TRACK, PLAYSLIST, ALBUM
    }

    /**
     * Debug Tag
     **/
    private static final String LOG_TAG = "DeezFragmentActivity";
    /**
     * Connectivity
     **/
    public DeezerConnect deezerConnect;
    /**
     * Error Code
     **/
    private final static int DEEZER_ERROR = -1;
    /**
     * Error codes are negative and are only given to showErrorDialog, whose switch gives each of
     * these four its text and title.
     */
    private final static int NETWORK_ERROR = -2;
    private final static int URL_ERROR = -3;
    private final static int DEFAULT_ERROR = -4;
    private MyConnectivityManager myConnectivityManager;
    /**
     * User
     **/
    private User user;
    /**
     * Error PopUp
     **/
    InfoDialog errorDialog = null;
    /**
     * Dialog
     **/
    private AlarmDialog addAlarmDialog = null;
    /**
     * One handler instance serves every authorize call, whether from the menu or from
     * reconnectToDeezer.
     */
    private DialogHandler dialogHandler = new DialogHandler();
    /**
     * variable preferences
     **/
    private Settings settings;
    /**
     * Pager list
     **/
    private ViewPager pager;
    private PagerAdapter mPagerAdapter;
    private TabPageIndicator tabIndicator;
    /**
     * list fragment
     **/
    // Home
    private GalraLiaFragment mDeezChangeAlarmFragment;
    // Radio
    private DeezRadioFragment mDeezRadioAlarmFragment;
    // Playlist
    private DeezPlaylistFragment mDeezPlaylistAlarmFragment;
    /**
     * menu
     **/
    private SubMenu subMenu1;
    private Menu menu;
    /**
     * Menu id
     **/
    private static final int MENU_CONNEXION = Menu.FIRST;
    /**
     * Every id is offset from Menu.FIRST, so each menu item gets a distinct id that
     * onOptionsItemSelected can switch on.
     */
    private static final int MENU_ADD_ALARM = Menu.FIRST + 1;
    private static final int MENU_PREFERENCES = Menu.FIRST + 2;
    private static final int MENU_QUITTER = Menu.FIRST + 3;
    private static final int MENU_LAUNCH = Menu.FIRST + 4;
    private static final int MENU_SHARE = Menu.FIRST + 5;
    MenuItem menuAdd;
    MenuItem menuConnexion;

    ActionBar mActionBar;
    ActionMode mMode;

    @SuppressWarnings("deprecation")
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        // The field keeps pointing at the removed dialog, so a later showErrorDialog shows this
        // same instance again instead of creating a new one.
        if (this.errorDialog != null)
        {
            // remove the error dialog before the state is saved
            getSupportFragmentManager().beginTransaction().remove(errorDialog).commit();
        }
        super.onSaveInstanceState(outState);

        // store fragment
        getSupportFragmentManager().putFragment(outState, GalraLiaFragment.class.getName(), mDeezChangeAlarmFragment);
        getSupportFragmentManager().putFragment(outState, DeezRadioFragment.class.getName(), mDeezRadioAlarmFragment);
        getSupportFragmentManager().putFragment(outState, DeezPlaylistFragment.class.getName(), mDeezPlaylistAlarmFragment);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setLogo(getResources().getDrawable(R.drawable.icon_home));
        setContentView(R.layout.main);

        // Built before the session restore and before the menu is created, since
        // onCreateOptionsMenu reads isSessionValid from it.
        deezerConnect = new DeezerConnect(this, Configuration.DEEZE_KEY_API);

        // On recreation the fragments are taken back from the fragment manager rather than built
        // anew, so the pager and these fields point at the instances the manager restored.
        if (savedInstanceState != null)
        {
            mDeezChangeAlarmFragment = (GalraLiaFragment) getSupportFragmentManager().getFragment(savedInstanceState, GalraLiaFragment.class.getName());
            mDeezRadioAlarmFragment = (DeezRadioFragment) getSupportFragmentManager().getFragment(savedInstanceState, DeezRadioFragment.class.getName());
            mDeezPlaylistAlarmFragment = (DeezPlaylistFragment) getSupportFragmentManager().getFragment(savedInstanceState, DeezPlaylistFragment.class.getName());
        }
        else
        {
            mDeezChangeAlarmFragment = (GalraLiaFragment) Fragment.instantiate(this, GalraLiaFragment.class.getName());
            mDeezRadioAlarmFragment = (DeezRadioFragment) Fragment.instantiate(this, DeezRadioFragment.class.getName());
            mDeezPlaylistAlarmFragment = (DeezPlaylistFragment) Fragment.instantiate(this, DeezPlaylistFragment.class.getName());
        }

        // Listeners are attached on both paths, so restored fragments call back into this new
        // activity; the home fragment gets no listeners.
        mDeezRadioAlarmFragment.setOnErrorListener(this);
        mDeezRadioAlarmFragment.setOnMusicListener(this);
        mDeezPlaylistAlarmFragment.setOnMusicListener(this);
        mDeezPlaylistAlarmFragment.setOnErrorListener(this);

        // The list order sets the page order: home at index 0, radio at 1, playlist at 2.
        List<Fragment> listFragements = new ArrayList<Fragment>();
        listFragements.add(mDeezChangeAlarmFragment);
        listFragements.add(mDeezRadioAlarmFragment);
        listFragements.add(mDeezPlaylistAlarmFragment);

        mPagerAdapter = new MyPagerAdapter(this, this.getSupportFragmentManager(), listFragements);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(this.mPagerAdapter);
        // A limit of 2 keeps all three pages alive at once, so the adapters and views that the
        // change callbacks refresh on other pages stay created.
        pager.setOffscreenPageLimit(2);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(pager);

        this.settings = new Settings(this);
        // Runs on every onCreate, so a recreation such as a rotation also raises the launch count.
        this.settings.incrementApplicationLaunch().save();

        // Paired with the onDestroy call below, which releases it.
        this.myConnectivityManager = MyConnectivityManager.initInstance(this);

        // The result is ignored here; the connection icon later follows isSessionValid when the
        // menu is built.
        new SessionStore().restore(deezerConnect, this);

    }

    public void showTost(String txt)
    {
        Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onDestroy()
    {
        // The connectivity manager and the DataManager singleton are released before the
        // superclass finishes tearing down.
        this.myConnectivityManager.onDestroy();
        DataManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_DOWN opens the quit popup, so one back press opens one popup rather than one
        // for the press and one for the release. Back is consumed, so only the popup's yes finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    this.quit();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu)
    {
        this.menu = mMenu;

        // The add item appears in the action bar when there is room; the others sit in the
        // overflow submenu below.
        menu.add(0, MENU_ADD_ALARM, 0, getString(R.string.menu_add)).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        subMenu1 = menu.addSubMenu(getString(R.string.menu_more));

        // Items share group 100 and are ordered 0 to 3, which sets their order in the submenu.
        subMenu1.add(100, MENU_CONNEXION, 0, getString(R.string.preference_deezer));
        subMenu1.add(100, MENU_PREFERENCES, 1, getString(R.string.preference_preferences));
        subMenu1.add(100, MENU_SHARE, 2, getString(R.string.preference_share));
        subMenu1.add(100, MENU_QUITTER, 3, getString(R.string.preference_quit));

        // set menu settings icon
        MenuItem subMenu1Item = subMenu1.getItem();
        subMenu1Item.setIcon(R.drawable.ic_menu);
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Both items are kept in fields: the connection icon is swapped later by
        // disConnectFromDeezer and DialogHandler.onComplete.
        menuConnexion = menu.findItem(MENU_CONNEXION);

        // set icon connection
        Drawable drawable = null;
        // The icon shows the session state at the moment the menu is built; login and logout
        // update it afterwards.
        if (deezerConnect.isSessionValid())
        {
            drawable = getResources().getDrawable(R.drawable.ac_connected);
        }
        else
        {
            drawable = getResources().getDrawable(R.drawable.ac_unconnected);
        }
        menuConnexion.setIcon(drawable);

        menuAdd = menu.findItem(MENU_ADD_ALARM);
        return true;
    }

    /**
     * Menu select
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the connection item returns true; every other case breaks out and the method
        // returns false.
        switch (item.getItemId())
        {
            case MENU_CONNEXION:
                this.connectFromDeezer();
                return true;
            case MENU_ADD_ALARM:
                this.showAlarmDialog();
                break;
            case MENU_QUITTER:
                this.quit();
                break;
            case MENU_PREFERENCES:
                this.preferences();
                break;
            case MENU_LAUNCH:
                this.fakeLaunch();
                break;
            case MENU_SHARE:
                this.share();
                break;
            default:
                break;
        }
        return false;

    }

    /**
     * Popup
     */

    // Show popup add Alarm
    public void showAlarmDialog()
    {
        // The false argument builds a dialog for a new alarm, while the overload below passes the
        // position of an existing alarm to edit.
        this.addAlarmDialog = AlarmDialog.newInstance(false);
        this.addAlarmDialog.setOnDataAlarmDialogChangeListener(this);

        showDialog(this.addAlarmDialog);
    }

    // Show popup change alarm
    public void showAlarmDialog(int position)
    {
        this.addAlarmDialog = AlarmDialog.newInstance(position);
        this.addAlarmDialog.setOnDataAlarmDialogChangeListener(this);
        showDialog(this.addAlarmDialog);
    }

    /**
     * SHOW ERROR POPUP
     */
    public void showErrorDialog(int id)
    {
        String txt = null;
        String title = null;

        // Created once and reused; only its description and title change on each call.
        if (this.errorDialog == null)
        {
            this.errorDialog = InfoDialog.newInstance(R.string.error_title);
        }

        // For example NETWORK_ERROR (-2) gives the network text with the network title, while the
        // other three codes share the general error title. Any other id leaves both strings null.
        switch (id)
        {
            case DEEZER_ERROR:
                txt = getString(R.string.deezer_error);
                title = getString(R.string.error_title);
                break;
            case NETWORK_ERROR:
                txt = getString(R.string.network_error);
                title = getString(R.string.error_network_title);
                break;
            case URL_ERROR:
                txt = getString(R.string.url_error);
                title = getString(R.string.error_title);
                break;
            case DEFAULT_ERROR:
                txt = getString(R.string.default_error);
                title = getString(R.string.error_title);
                break;

        }
        this.errorDialog.setDescription(txt);
        this.errorDialog.setTitle(title);
        showDialog(this.errorDialog);

    }

    // cal dialogue show
    void showDialog(DialogFragment dialog)
    {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction. We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The alarm and error dialogs share the "dialog" tag, so showing one removes whichever is
        // showing, in the same transaction that adds the new one.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        dialog.show(ft, "dialog");

    }

    /**
     * MENU CALL FUNCTION
     */

    public void connectFromDeezer()
    {

        // An instance check is used here, while reconnectToDeezer and the error paths use the
        // static isNetworkActive.
        if (this.myConnectivityManager.isConnected())
        {

            // When no session can be restored the login flow starts and its result arrives in
            // dialogHandler; when one is restored, a popup offers to disconnect instead.
            if (!new SessionStore().restore(deezerConnect, this))
            {

                //go to connect page on dezzer
                deezerConnect.authorize(this, Configuration.PERMISSIONS, dialogHandler);
            }
            else
            {
                final Popup p = new Popup(this, R.style.CustomDialog);
                p.getPositiveButton().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        disConnectFromDeezer();
                        p.dismiss();
                    }
                });
                p.getNegativeButton().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        p.dismiss();
                    }
                });
                p.show();
            }

        }
        else
        {
            this.showErrorDialog(NETWORK_ERROR);
        }
    }

    /**
     * Relies on onCreateOptionsMenu having set menuConnexion. The playlist list is always cleared,
     * but the adapter refresh and the empty view with its connect prompt are only handled when the
     * adapter exists.
     */
    private void disConnectFromDeezer()
    {
        // Log out from the session.
        if (deezerConnect != null)
        {
            // disconnect
            deezerConnect.logout(this);
        }
        // clear information
        new SessionStore().clear(this);

        // set image for unconnected
        this.menuConnexion.setIcon(getResources().getDrawable(R.drawable.ac_unconnected));

        // clear playlist list
        this.mDeezPlaylistAlarmFragment.getListPlaylist().clear();
        if (this.mDeezPlaylistAlarmFragment.getArrayAdapterPlaylist() != null)
        {
            this.mDeezPlaylistAlarmFragment.getArrayAdapterPlaylist().notifyDataSetChanged();
            this.mDeezPlaylistAlarmFragment.getListViewPlaylists().getEmptyView().setVisibility(View.VISIBLE);
            this.mDeezPlaylistAlarmFragment.getListViewPlaylists().getEmptyView().findViewById(R.id.empty_playlist_connexion).setVisibility(View.VISIBLE);
        }
    }

    public void quit()
    {

        // Only the positive button finishes the activity; the negative one just closes the popup.
        final PopupClose p = new PopupClose(this, R.style.CustomDialog);
        p.getPositiveButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                p.dismiss();
                finish();
            }
        });
        p.getNegativeButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                p.dismiss();
            }
        });
        p.show();
    }

    public void preferences()
    {
        Intent i = new Intent(this, DeezPrefsActivity.class);
        startActivity(i);
    }

    public void fakeLaunch()
    {
        Intent i = new Intent(this, LockScreenActivity.class);
        startActivity(i);
    }

    public void share()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link));
        // Attaches the app icon as a stream through an android.resource URI built from the package
        // name and drawable id.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.icon));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /**
     * event list change
     */
    @Override
    public void onPlaylistChange()
    {
        // A playlist change refreshes the radio page's list, creating its adapter first when it is
        // still null so notifyDataSetChanged has a target, then updates the name on the home page.
        if (this.mDeezRadioAlarmFragment.getArrayAdapterRadioCategory() == null)
        {
            this.mDeezRadioAlarmFragment.initAdapter();
        }
        this.mDeezRadioAlarmFragment.getArrayAdapterRadioCategory().notifyDataSetChanged();

        // refresh home page
        this.mDeezChangeAlarmFragment.refreshName();
    }

    @Override
    public void onRadioChange()
    {
        // Mirror of onPlaylistChange for the playlist page, and it also writes -1L as the stored
        // playlist id and saves it before refreshing the home page name.
        if (this.mDeezPlaylistAlarmFragment.getArrayAdapterPlaylist() == null)
        {
            this.mDeezPlaylistAlarmFragment.initAdapter();
        }
        this.mDeezPlaylistAlarmFragment.getArrayAdapterPlaylist().notifyDataSetChanged();

        this.settings.setPlaylistId(-1L);
        this.settings.save();

        this.mDeezChangeAlarmFragment.refreshName();
    }

    /**
     * ACTION IN DEEZE CALL BACK
     */
    protected void reconnectToDeezer()
    {
        // Starts a new login through the shared dialogHandler when the network is active,
        // otherwise shows the network error.
        if (MyConnectivityManager.isNetworkActive())
        {
            deezerConnect.authorize(this, Configuration.PERMISSIONS, dialogHandler);
        }
        else
        {
            this.showErrorDialog(NETWORK_ERROR);
        }
    }

    /**
     * onErrorLister
     */
    @Override
    public void onErroDefault(Exception exception)
    {
        // DeezerError is tested first, then MalformedURLException before the IOException it extends; an
        // IOException is reported as a network error only while no network is active, otherwise as a
        // default error.
        if (exception instanceof DeezerError)
        {
            this.showErrorDialog(DEEZER_ERROR);
        }
        else if (exception instanceof MalformedURLException)
        {
            this.showErrorDialog(URL_ERROR);
        }
        else if (exception instanceof IOException)
        {
            if (!MyConnectivityManager.isNetworkActive())
            {
                this.showErrorDialog(NETWORK_ERROR);
            }
            else
            {
                this.showErrorDialog(DEFAULT_ERROR);
            }
        }
        else
        {
            this.showErrorDialog(DEFAULT_ERROR);
        }

        // Every exception is logged, whichever dialog was chosen above.
        Log.e(LOG_TAG, "Exception during a query to Deezer services. ", exception);
    }

    @Override
    public void onNetworkError()
    {
        this.showErrorDialog(NETWORK_ERROR);
    }

    @Override
    public void onErrorAuth()
    {
        // An authorization error starts a fresh login rather than showing a dialog.
        reconnectToDeezer();

    }

    @Override
    public void onDataAlarmDialoChanged()
    {
        // After the alarm dialog saves, the home page reloads its alarm list.
        this.mDeezChangeAlarmFragment.refresh();

    }

    /**
     * Class private call dialog with deezer
     */
    private class DialogHandler implements DialogListener
    {

        /**
         * Saves the session first, so a later connectFromDeezer can restore it, then sets the
         * connected icon and loads the user's playlists. Uses menuConnexion, so the menu must
         * already exist.
         */
        @Override
        public void onComplete(Bundle values)
        {
            // save information
            final SessionStore sessionStore = new SessionStore();
            sessionStore.save(deezerConnect, DeezFragmentActivity.this);

            // change icon connection
            menuConnexion.setIcon(getResources().getDrawable(R.drawable.ac_connected));

            // search list playlists
            mDeezPlaylistAlarmFragment.searchPlaylists();

        }

        @Override
        public void onCancel()
        {
            // A cancelled login only shows a toast; the icon and session are left unchanged.
            showTost(getString(R.string.login_cancelled));
        }

        @Override
        public void onException(Exception exception)
        {
            // report the error only while the network is up
            if (MyConnectivityManager.isNetworkActive())
            {
                showTost(getString(R.string.deezer_error_during_login));
                Log.e(LOG_TAG, "DialogError error during login", exception);
            }
        }
    }

    /**
     * GETTER USER
     */
    public User getDeezerUser()
    {
        // Null until setUser is called.
        return user;
    }

    /**
     * SETTER USER
     *
     * @param user
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Launch Deezer browser
     */

    public void launchBrowser()
    {
        // The address is the configured premium URL with the API key appended to its end.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.URL_PREMIUM + Configuration.DEEZE_KEY_API));
        startActivity(browserIntent);
    }

}
