/*
 * The app's main screen. On create it checks connectivity and either starts a PairingTask or shows
 * a retry layout. Its action bar opens dialogs for pairing, cancelling a pairing, help pages shown
 * in WebViews, and an about box. The pairing listeners read hubProxy, connectFuture, pairUser and
 * pairCode from this activity, so those fields must be set before their dialogs are used. Most
 * strings (hub method names, page URLs, messages) come from native methods in the "ndktest"
 * library. Static helpers build the device identifier and package data that are sent to the
 * server.
 */
package net.evrora.list;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.hubs.HubProxy;

/**
 * Implements Observer so that update() can log the two update notices it recognises; onCreate
 * stores this instance in the observer field.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements Observer {

    /**
     * The activity itself. Listeners and anonymous classes reach a Context through
     * activity.context.
     */
    final Context context = this;
    private boolean pendingFlag = false;
    /**
     * Future of the hub connection. isDone() gates the pair and cancel-pair actions, and onDestroy
     * cancels it.
     */
    SignalRFuture connectFuture;
    /**
     * Proxy used for the pairing listeners' hub calls and for the "msg" subscription in
     * registerMessageHandler.
     */
    HubProxy hubProxy;
    private Observer observer;
    /**
     * Chooses which menu onCreateOptionsMenu inflates: menu_main while false, and main_pair plus
     * the pairStatus text when true.
     */
    boolean paired = false;
    /**
     * Shown in txtispairvv when the paired menu is built; it starts as "", so an unset status
     * shows empty text.
     */
    String pairStatus = "";
    /**
     * This field is static, so it keeps the preferences opened by the last collectDeviceInfo call
     * across activity instances. It is null until that method has run.
     */
    protected static SharedPreferences prefs;
    private static native String Tag();
    static final native String HuUrl();
    final native String linkab();
    final native String lnkc();
    /**
     * Supplies the preferences key under which collectDeviceInfo looks up the stored APK time.
     */
    private static final native String m5time();
    static final native String HuName();
    final native String hnv1231();
    final native String hnv1221();
    final native String hnv1222();
    final native String hnv1223();
    final native String hnv1224();
    final native String hnv1225();
    final native String hnv1226();
    final native String hnv1227();
    final native String hnv1228();
    final native String hnv1229();
    static final native String hnv1230();
    final native String hnv1247();
    final native String hnv1248();
    /**
     * Its result begins every device identifier built here and in the pairing listeners.
     */
    static final native String hnv1249();
    final native String dvid();
    final native String contenttyperq();
    final native String requestmt();
    final native String dvnm();
    /**
     * Small icon that NotificationTask uses for pushed messages.
     */
    static int iconRes = R.drawable.appicon;
    /**
     * Passed unchanged to NotificationManager.notify, so a new message replaces the notification
     * still shown rather than stacking.
     */
    static int notificationId = 48879;
    final native String appver();
    final native String cnss();
    final native String xlrq();
    final native String xlrw();
    final native String jtype();
    final native String r122sksp();
    /**
     * onlyacceptnumber() is the toast for a rejected pairing code; sendsuccess() is the toast
     * after a successful pairing request.
     */
    final native String onlyacceptnumber();
    final native String sendsuccess();
    private static final native String hnv1232();
    private static final native String hnv1233();
    /**
     * Sent with hnv1248() by CancelPairListener; if either is null, the cancel button does
     * nothing.
     */
    String pairUser;
    String pairCode;
    /**
     * These four return the URLs that the help dialogs load into their WebViews.
     */
    private final native String h1016();
    private final native String h1015();
    private final native String h1014();
    private final native String h1013();
    /**
     * inpplayer() labels the pairing dialog; bkout() is the toast shown on the first back press.
     */
    private native String inpplayer();
    private native String bkout();
    static {
        // Runs once when the class loads, before any native method here can be called. Without it,
        // each native call throws UnsatisfiedLinkError.
        System.loadLibrary("ndktest");
    }

    static String readStream(InputStream is) {
        // "\\A" matches only at the start of input, so next() returns the whole stream as a single
        // token. On an empty stream, next() throws NoSuchElementException.
        return new Scanner(is).useDelimiter("\\A").next();
    }

    /**
     * Blocks the calling worker thread until the hub call finishes, then shows a toast on the UI
     * thread: message on success, a connection failure when the call fails. Interruption only
     * prints a stack trace. The argument sent is hnv1249(), then opt, then Build.SERIAL.
     */
    final void invokeAndToast(HubProxy hub, String opt, String method, final Context ctx, final String message) {
        try {
            // get() waits for the server's reply, which is why this must run off the UI thread and
            // hand the toasts back through runOnUiThread.
            hub.invoke(method, hnv1249() + opt + Build.SERIAL).get();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever failure the hub call reported; this is the only
            // branch that shows the connection-failure toast.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, "Không thể kết nối với máy chủ...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    static void configureKeepAlive() {
        // Build.VERSION.SDK is the API level as a string. It is parsed to compare with FROYO.
        // Below that level, HTTP keep-alive is switched off for the whole process through the
        // system property.
        final int release = Integer.parseInt(Build.VERSION.SDK);
        if (release < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    static native String strfm();

    /**
     * Computes a CRC-32 over the string's bytes in the platform default charset. A null text
     * throws NullPointerException.
     */
    static int crcOf(String text) {
        byte[] bytes = text.getBytes();
        Checksum checksum = new CRC32();
        checksum.update(bytes, 0, bytes.length);
        // getValue() gives an unsigned 32-bit value in a long, and the cast keeps only its low 32
        // bits. Values above 0x7FFFFFFF therefore turn negative; for example, 0xFFFFFFFF becomes
        // -1.
        return (int) checksum.getValue();
    }

    /**
     * Fills a ServerInfo with the package name as host name, the device identifier, and the
     * version name as user name. It also adds an APK digest as password, but only when the APK
     * file is newer than the time stored under m5time(). As a side effect it reassigns the static
     * prefs.
     */
    private static ServerInfo collectDeviceInfo(final Context ctx) {
        final ServerInfo result = new ServerInfo();
        result.setHostName(ctx.getPackageName());
        result.setDeviceId(hnv1249() + String.format(strfm(), crcOf(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID))) + Build.SERIAL);
        prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_" + Tag(), 0);
        final ApplicationInfo ai = ctx.getApplicationInfo();
        final PackageManager pm = ctx.getPackageManager();
        final String pName = ctx.getPackageName();

        try {
            final PackageInfo packageInfo = pm.getPackageInfo(pName, PackageManager.GET_PERMISSIONS);
            // versionName + "" turns a null version name into the text "null". If the package
            // lookup fails, the user name is left unset.
            result.setUserName(packageInfo.versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
        }

        final File appFile = new File(ai.sourceDir);
        final long lastModified = appFile.lastModified();

        // Only hash the APK when it changed since the stored time
        if (lastModified > prefs.getLong(m5time(), 0)) {
            // With no stored time the default 0 is compared. The first call therefore hashes
            // whenever File.lastModified() is positive; that method returns 0 when the file cannot
            // be found.
            result.setPassword(fileDigest(ai.sourceDir));
        }

        return result;
    }

    /**
     * Streams the file in 8 KB chunks through the MessageDigest named by hnv1232() and returns the
     * hash as lower-case hex. Any exception, including an unknown algorithm name or an unreadable
     * file, returns hnv1233() instead.
     */
    private static String fileDigest(final String filePath) {
        try {
            final InputStream inputStream = new FileInputStream(filePath);
            final byte[] buffer = new byte[8192];
            int count;
            final BufferedInputStream bis = new BufferedInputStream(inputStream);
            final MessageDigest digest = MessageDigest.getInstance(hnv1232());

            while ((count = bis.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }

            bis.close();

            final byte[] hash = digest.digest();
            final StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // & binds tighter than |, so the unsigned byte is OR-ed with 0x100 to force three
                // hex digits. substring(1, 3) then keeps two of them with any leading zero; for
                // example, byte 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toHexString(0xFF & hash[i] | 0x100).substring(1, 3));
            }

            return hexString.toString();
        } catch (final Exception e) {
            return hnv1233();
        }
    }

    /**
     * Builds the same identifier and version name as collectDeviceInfo, plus Build.MODEL as the
     * device name. It does not touch preferences or hash the APK, so it stays cheap.
     */
    static QueryParams collectDeviceInfoLite(final Context ctx) {
        final QueryParams result = new QueryParams();
        result.setDeviceId(hnv1249() + String.format(strfm(), crcOf(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID))) + Build.SERIAL);
        final ApplicationInfo appInfo = ctx.getApplicationInfo();
        final PackageManager pm = ctx.getPackageManager();
        final String pName = ctx.getPackageName();
        result.setDeviceName(Build.MODEL);

        try {
            final PackageInfo packageInfo = pm.getPackageInfo(pName, PackageManager.GET_PERMISSIONS);
            result.setAppVersion(packageInfo.versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Thử kết nối lại
     */
    public void ReConnect(View view) {
        // Restarting with the same intent runs onCreate again, which repeats the connectivity
        // check. finish() first means the old instance does not remain behind the new one.
        finish();
        startActivity(getIntent());
    }/**
     * Lắng nghe message push từ hub
     */
    protected void registerMessageHandler() {
        // Subscribes to the hub event "msg" with three string arguments, which MessageHandler
        // receives in order as message, title and url.
        hubProxy.on("msg", new MessageHandler(this), String.class, String.class, String.class);
    }
    /**
     * The first back press sets this and nothing resets it. Once armed, any later back press
     * closes the activity, however long afterwards.
     */
    private Boolean exitArmed = false;

    /**
     * Xử lý các sự kiện khi nhấn nút trở về, trong đó có nhấn 2 lần để đóng
     * app
     */
    @Override
    public void onBackPressed() {
        if (exitArmed) {
            finish();
        } else {
            Toast.makeText(this, bkout(), Toast.LENGTH_SHORT).show();
            exitArmed = true;
        }
    }

    /**
     * Hàm khởi tạo ứng dụng
     */
    @SuppressWarnings({"unchecked", "unused"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ConnectionChecker.check fails, only the testconnect layout is set and no
        // PairingTask starts.
        if (ConnectionChecker.check(context)) {
            observer = this;
            try {
                // Any Throwable from creating or starting the task is swallowed, so onCreate still
                // completes.
                new PairingTask(this).execute();
            } catch (Throwable ex) {
            }
            try {
                final rfaclass app = (rfaclass) getApplicationContext();
            } catch (Throwable ex) {
            }
        } else {
            setContentView(R.layout.testconnect);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!paired) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_pair, menu);
            // txtispairvv is looked up in the activity's current layout, not in the menu just
            // inflated.
            final TextView txt = (TextView) findViewById(R.id.txtispairvv);
            if (pairStatus != null) {
                txt.setText(pairStatus);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // connectFuture may be null here. Any Throwable from cancel() is ignored so that
            // super.onDestroy() still runs.
            connectFuture.cancel();
        } catch (Throwable ex) {

        }
        super.onDestroy();

    }

    @SuppressWarnings({"unused", "unchecked"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // With a null future the item does nothing but still reports the click as handled.
            // With a started but unfinished future, the server-not-found toast is shown instead of
            // the dialog.
            if (connectFuture != null) {
                if (connectFuture.isDone()) {

                    final Dialog dialog = new Dialog(context);

                    dialog.setContentView(R.layout.pairing_device);

                    // ColorDrawable(0) is fully transparent and dimAmount 0 turns off dimming.
                    // Together with the MATCH_PARENT size, the dialog appears as a full-screen
                    // page over the activity.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.dimAmount = 0.0f;
                    dialog.getWindow().setAttributes(lp);
                    dialog.setCancelable(true);
                    dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

                    final TextView txttextlable = (TextView) (dialog.findViewById(R.id.textView));
                    txttextlable.setText(inpplayer());

                    final EditText editT = (EditText) (dialog.findViewById(R.id.editTextPair));

                    // The key listener and the activate button share this EditText and Dialog, so
                    // enter and the button send the same request and close the same dialog.
                    editT.setOnKeyListener(new KeyPairListener(this, editT, dialog));

                    Button activ = ((Button) dialog.findViewById(R.id.buttonActiv));
                    activ.setOnClickListener(new ActivatePairListener(this, editT, dialog));

                    ImageView close = (ImageView) (dialog.findViewById(R.id.buttonClosePair));
                    close.setOnClickListener(new ClosePairListener(this, dialog));

                    dialog.show();

                } else {
                    Toast.makeText(context, "Không tìm thấy máy chủ, vui lòng thử lại sau...", Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        } else if (id == R.id.action_cancelpair) {

            // Unlike the pairing item, this one opens its dialog without checking connectFuture;
            // CancelPairListener makes that check when its button is clicked.
            final Dialog dialog = new Dialog(context);

            dialog.setContentView(R.layout.cancel_pair_device);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            Button activ = ((Button) dialog.findViewById(R.id.buttonActiveCancel));
            activ.setOnClickListener(new CancelPairListener(this, dialog));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonBackHomeCancel));
            close.setOnClickListener(new BackHomeListener(this, dialog));

            dialog.show();

            return true;
        } else if (id == R.id.helpmain) {

            final Dialog dialog = new Dialog(context);

            dialog.setContentView(R.layout.help_player);

            WebView wv = (WebView) dialog.findViewById(R.id.wvAboutPlayer);
            // The URL comes from a native method. Each of the four help items loads its own page
            // the same way and attaches its own close listener.
            wv.loadUrl(h1016());

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonHelpMain));
            close.setOnClickListener(new HelpMainCloseListener(this, dialog));
            dialog.show();

            return true;
        } else if (id == R.id.helpfunction) {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.help_function);

            WebView wv = (WebView) dialog.findViewById(R.id.wvAboutHelpFunction);
            wv.loadUrl(h1015());

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonHelpFunction));
            close.setOnClickListener(new HelpFunctionCloseListener(this, dialog));
            dialog.show();

            return true;
        } else if (id == R.id.helppair) {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.help_pair);

            WebView wv = (WebView) dialog.findViewById(R.id.wvAboutPair);
            wv.loadUrl(h1014());

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonHelpPair));
            close.setOnClickListener(new HelpPairCloseListener(this, dialog));
            dialog.show();

            return true;
        } else if (id == R.id.help_open_settingplayer) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.help_settingplayer_layout);

            WebView wv = (WebView) dialog.findViewById(R.id.wvAboutPlayerSetting);
            wv.loadUrl(h1013());

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonHelpSettingPlayer));
            close.setOnClickListener(new HelpSettingCloseListener(this, dialog));

            dialog.show();

            return true;
        } else if (id == R.id.about) {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.aboutapp);

            TextView txtaboutvs = (TextView) (dialog.findViewById(R.id.txtaboutvs));
            // collectDeviceInfo runs here on the UI thread and may hash the whole APK when its
            // file time is newer than the stored one. Opening the about box can therefore pause
            // the screen briefly.
            txtaboutvs.setText("Phiên bản:" + collectDeviceInfo(context).getUserName());
            txtaboutvs = (TextView) (dialog.findViewById(R.id.txtaboutws));
            txtaboutvs.setText("Website: http://music-portal.example");
            txtaboutvs = (TextView) (dialog.findViewById(R.id.txtaboutfb));
            txtaboutvs.setText("");

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView close = (ImageView) (dialog.findViewById(R.id.buttonAppInfo));
            close.setOnClickListener(new DismissListener(this, dialog));
            dialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Expects data to be a String. The two known values are matched ignoring case and are only
        // logged; any other value is ignored.
        if (((String) data).equalsIgnoreCase("autoupdate_got_update")) {
            Log.i("AutoUpdateApkActivity", "Have just received update!");
        }
        if (((String) data).equalsIgnoreCase("autoupdate_have_update")) {
            Log.i("AutoUpdateApkActivity", "There's an update available!");
        }
    }
}
