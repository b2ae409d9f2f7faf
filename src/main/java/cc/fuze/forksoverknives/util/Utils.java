/*
 * Static helpers for an Android app: keyboard show and hide, dp-to-pixel conversion, status bar
 * height, opening links, image loading, a preferences dialog and a bottom share sheet. Every image
 * load funnels into the six-argument loadRetrying, which shows a thumbnail before the full image
 * and reschedules failed loads. Each image call goes through imageLoader, which configures the
 * library's singleton on first use. The share overloads build a sorted list of ShareOption
 * entries, either from given package names or from an intent query, and show them in a grid. A tap
 * asks the ShareListener for the intent that fits the chosen package, and print targets get a text
 * file written by printIntentFromString. Two static fields hold shared state: keyboardVisible, and
 * mailList, which initMailList or getMailList must fill before a tap can reach the share sheet's
 * default branch.
 */
package cc.fuze.forksoverknives.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.adapter.ShareAdapter;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import google.com.android.cloudprint.PrintDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members and nested types, so callers never create an instance.
 */
public class Utils {

    /**
     * Colours returned by getSLTextColor, fixed once when the class loads.
     */
    private static int uncheckedColor = Color.argb(143,0,0,0);
    private static int checkedColor = Color.argb(111, 64, 64,64);
    /**
     * Each options field starts from a new base builder, so changing one never alters the others.
     * The default set shows images with no animation.
     */
    private static DisplayImageOptions defaultOptions = getBaseOptionsBuilder().build();
    /**
     * Keeps the current bitmap while the next one loads, so a thumbnail stays visible until the
     * full image replaces it.
     */
    private static DisplayImageOptions replaceOptions = getBaseOptionsBuilder()
            .resetViewBeforeLoading(false).build();
    /**
     * Fades a bitmap in over 600 ms; used only when the image is not already in the memory cache.
     */
    private static DisplayImageOptions fadeInOptions = getBaseOptionsBuilder()
                .displayer(new FadeInBitmapDisplayer(600)).build();

    /**
     * Reflects only the last call of showKeyboard or hideKeyboard. A keyboard opened or closed any
     * other way is not tracked.
     */
    private static boolean keyboardVisible;

    /**
     * Stays null until initMailList runs, which replaces it with a new list.
     */
    private static ArrayList<String> mailList;

    /**
     * Reports every device as a tablet; the context is not read.
     */
    public static boolean isTablet(Context context) { return true; }

    public static void showKeyboard(View view) {
        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, 0);
        keyboardVisible = true;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        keyboardVisible = false;
    }

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. At density 1.5, 15 dp gives
     * 22.5 + 0.5 = 23; at density 2.0, 24 dp gives 48.5, truncated to 48.
     */
    public static int getPixels(Context context, int dps){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Same rounding as the int overload, done in double arithmetic so fractional dp values keep
     * their precision.
     */
    public static int getPixels(Context context, double dps){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5);
    }

    public static int getSLTextColor(boolean checked) {
        return checked ? checkedColor : uncheckedColor;
    }

    /**
     * Reads the platform's own status bar dimension when it exists. getIdentifier returns 0 when
     * it is missing, and then a 24 dp fallback is converted to pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().
                getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = Utils.getPixels(context, 24);
        }

        return result;
    }

    public static void openInBrowser(Context context, String webpage) {
        if (!(webpage.startsWith("http://") || webpage.startsWith("https://")))
            webpage = "http://" + webpage;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpage));
        context.startActivity(browserIntent);
    }

    /**
     * Common base for every options set: RGB_565 bitmaps, exact scaling, memory and disk caching
     * and EXIF orientation. The view is cleared before each load unless an options set overrides
     * that.
     */
    public static DisplayImageOptions.Builder getBaseOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /**
     * Configures the singleton on the first call only; later calls return it unchanged. The
     * application context keeps the configuration from holding on to an activity.
     */
    public static ImageLoader imageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            File cacheDir = StorageUtils.getCacheDirectory(context);
            // One loader thread with FIFO order loads images one at a time, in request order. The
            // memory cache holds 50 MiB, and denying multiple sizes keeps one cached bitmap per
            // URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context.getApplicationContext())
                    .threadPoolSize(1)
                    .memoryCache(new LruMemoryCache(50 * 1024 * 1024))
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCache(new UnlimitedDiscCache(cacheDir, null, new ImageNameGenerator()))
                    .diskCacheSize(200 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        return ImageLoader.getInstance();
    }

    /**
     * The library's lookup matches cache keys that begin with the URI, so a bitmap cached at any
     * size counts as a hit.
     */
    public static boolean hasInMemory(Context context, String uri) {
        List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                Utils.imageLoader(context).getMemoryCache());
        return list != null && !list.isEmpty();
    }

    /**
     * A cached image is shown without a fade, so it appears at once; an uncached one fades in.
     * Exceptions are logged with the URI instead of being thrown.
     */
    public static void loadImage(String uri, ImageView imageView) {
        try {
            List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                    Utils.imageLoader(imageView.getContext()).getMemoryCache());
            boolean hasMemoryCache = list != null && !list.isEmpty();
            if (hasMemoryCache)
                loadRetrying(imageView.getContext(), uri, imageView, defaultOptions);
            else
                loadRetrying(imageView.getContext(), uri, imageView, fadeInOptions);
        } catch (Exception ex) {
            Log.e("loadImage", "url = " + uri);
            ex.printStackTrace();
        }
    }

    /**
     * If the full image is already in memory it is shown directly. Otherwise the thumbnail loads
     * first and its completion starts the full load. The fade is skipped when the thumbnail is
     * cached.
     */
    public static void loadImage(String thumb, String full, ImageView imageView) {
        try {
            if (hasInMemory(imageView.getContext(), full))
                loadRetrying(imageView.getContext(), full, imageView, defaultOptions);
            else if (hasInMemory(imageView.getContext(), thumb))
                loadRetrying(imageView.getContext(), thumb, full, imageView, defaultOptions, 0);
            else
                loadRetrying(imageView.getContext(), thumb, full, imageView, fadeInOptions, 0);
        } catch (Exception ex) {
            Log.e("loadImage", "url = " + thumb);
            ex.printStackTrace();
        }
    }

    /**
     * Single-image form: no follow-up URI and a retry count of zero.
     */
    private static void loadRetrying(Context context, String uri, ImageView imageView, DisplayImageOptions options) {
        loadRetrying(context, uri, null, imageView, options, 0);
    }

    private static void loadRetrying(final Context context, final String uri, final String uri2,
                                     final ImageView imageView, final DisplayImageOptions options,
                                     final int retries) {
        // The last ten characters of the URI label the log lines. A URI shorter than ten
        // characters makes substring throw before any load starts.
        final String id = uri.substring(uri.length() - 10, uri.length());
        ImageLoadingListener il = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.w("onLoadingStarted", id);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.w("onLoadingFailed", id);
                // The delay is never under 10 seconds. Retries 0 to 6 all wait 10000 ms, retry 7
                // waits 11000 ms and retry 9 waits 14000 ms.
                int time = Math.max(retries * 1500 + 500, 10000);
                // Each failure schedules another attempt on the main thread with the same URIs and
                // options and a retry count one higher. Retries go on while the view is in a
                // window and still waits for this image: the loader's key for the view is the URI
                // followed by the size, and a recycled view has another one.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delay ends, so a view detached or reused during the
                        // wait gets no new load.
                        String loading = imageLoader(context).getLoadingUriForView(imageView);
                        if (imageView.getWindowToken() != null && loading != null && loading.startsWith(uri))
                            loadRetrying(context, uri, uri2, imageView, options, retries + 1);
                    }
                }, time);
            }

            // After the first image arrives, the second URI loads with replaceOptions and its own
            // retry count of zero. A retried thumbnail still passes uri2 on, so the chain survives
            // failures.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.w("onLoadingComplete", id);
                if (uri2 != null) {
                    loadRetrying(context, uri2, null, imageView, replaceOptions, 0);
                }
            }

            // A cancelled load is neither retried nor followed by the second URI.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        };

        imageLoader(context).displayImage(uri, imageView, options, il);
    }

    /**
     * Unlike the two-argument overloads, this one catches nothing, so exceptions reach the caller.
     */
    public static void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loadRetrying(imageView.getContext(), uri, null, imageView, options, 0);
    }

    /**
     * Starts the thumbnail-then-full chain with the caller's options for the thumbnail. The full
     * image still uses replaceOptions.
     */
    public static void loadImage(String thumb, String full, ImageView imageView, DisplayImageOptions options) {
        loadRetrying(imageView.getContext(), thumb, full, imageView, options, 0);
    }

    /**
     * ConfirmDialog's builder both shows the dialog and dismisses it, so the OK button closes it
     * through the builder itself.
     */
    public static void showUnderConstructionDialog(final Context context) {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        builder.setMessage(R.string.under_construction)
                .setNegativeButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).show();
    }

    /**
     * The listener is called on every switch change while the dialog stays open. It receives a
     * null dialog argument, and closing the dialog does not call it.
     */
    public static void showPreferencesDialog(final Context context, final DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.preferences, null);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Returning false leaves the touch unconsumed after dismissing. Touches the switches
        // consume do not reach this root listener.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        SwitchCompat nutsSwitch = (SwitchCompat) dialogLayout.findViewById(R.id.nuts_switch);
        SwitchCompat glutenSwitch = (SwitchCompat) dialogLayout.findViewById(R.id.gluten_switch);

        // The stored value is set before the listener is attached, so this initial state neither
        // writes the preference nor calls dismissListener.
        nutsSwitch.setChecked(Preferences.isNutsHidden(context));
        nutsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setNutsHidden(context, isChecked);
                dismissListener.onDismiss(null);
            }
        });

        glutenSwitch.setChecked(Preferences.isGlutenHidden(context));
        glutenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setGlutenHidden(context, isChecked);
                dismissListener.onDismiss(null);
            }
        });

        dialog.show();
    }

    /**
     * Every intent method falls back to getDefaultIntent, a plain-text send, and the print text is
     * empty. Subclasses override only the channels they support.
     */
    public static class BaseShareListener implements ShareListener {

        @Override
        public Intent getHtmlIntent() {
            return getDefaultIntent();
        }

        @Override
        public Intent getEmailIntent() {
            return getDefaultIntent();
        }

        @Override
        public Intent getTextIntent() {
            return getDefaultIntent();
        }

        @Override
        public String getPrintText() {
            return "";
        }

        @Override
        public Intent getFacebookIntent() {
            return getDefaultIntent();
        }

        @Override
        public Intent getTwitterIntent() {
            return getDefaultIntent();
        }

        @Override
        public Intent getDefaultIntent() {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This feature was not implemented yet!");
            return sendIntent;
        }

    }

    /**
     * The share sheet asks for one of these per tap, choosing the method by the tapped package
     * name. Returned intents get their package set by the caller.
     */
    public interface ShareListener {

        Intent getHtmlIntent();

        Intent getEmailIntent();

        Intent getTextIntent();

        String getPrintText();

        Intent getFacebookIntent();

        Intent getTwitterIntent();

        Intent getDefaultIntent();

    }

    /**
     * Offers only those of the listed packages that are installed, and no intent query is made.
     */
    public static void share(final LayoutInflater inflater, final ArrayList<String> selectedPackages, final ShareListener shareListener) {
        share(inflater, selectedPackages, null, null, false, shareListener);
    }

    /**
     * Lists every activity that handles the action and MIME type, plus the print apps, with an
     * option to drop labels containing the excluded word.
     */
    public static void share(final LayoutInflater inflater, final String action, final String mimeType, boolean hideTwitter, final ShareListener shareListener) {
        share(inflater, null, action, mimeType, hideTwitter, shareListener);
    }

    private static void share(final LayoutInflater inflater, final ArrayList<String> selectedPackages, final String action, final String mimeType, boolean hideTwitter, final ShareListener shareListener) {
        final ArrayList<ShareOption> shareOptions = new ArrayList<>();
        // A bottom-anchored, full-width dialog; tapping its background view closes it without
        // sharing.
        final Dialog dialog = new Dialog(inflater.getContext(), R.style.dialog);
        final View view = inflater.inflate(R.layout.share_dialog, null, false);
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        PackageManager pm = inflater.getContext().getPackageManager();

        // A non-empty list bypasses the query entirely. An empty but non-null list reaches the
        // query branch and then admits no queried activity, leaving only the print apps.
        if (selectedPackages != null && !selectedPackages.isEmpty()) {
            for (String packageName : selectedPackages) {
                addIfInstalled(pm, shareOptions, packageName);
            }
        } else {
            Intent sendIntent = new Intent(action);
            sendIntent.setType(mimeType);

            List<ResolveInfo> resInfos = pm.queryIntentActivities(sendIntent, 0);

            for (ResolveInfo resInfo : resInfos) {
                // Title and icon come from the activity here, whereas addIfInstalled uses the
                // application's label and icon.
                if (!(hideTwitter && resInfo.activityInfo.loadLabel(pm).toString().contains("Twitter")) &&
                        (selectedPackages == null || selectedPackages.contains(resInfo.activityInfo.packageName))) {
                    ShareOption option = new ShareOption();
                    option.setTitle(String.valueOf(resInfo.activityInfo.loadLabel(pm)));
                    option.setIcon(resInfo.activityInfo.loadIcon(pm));
                    option.setPackageName(resInfo.activityInfo.packageName);
                    shareOptions.add(option);
                }
            }

            // print apps are offered as share targets when installed
            addIfInstalled(pm, shareOptions, "com.hp.android.print");
            addIfInstalled(pm, shareOptions, "com.google.android.apps.cloudprint");
        }

        // Sorted by ShareOption's own ordering. The adapter gets this same list, so grid positions
        // index shareOptions directly in the click handler.
        Collections.sort(shareOptions);

        final ShareAdapter adapter = new ShareAdapter(inflater.getContext(), shareOptions);
        final GridView grid = (GridView) view.findViewById(R.id.gridview_share);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String packageName = shareOptions.get(position).getPackageName();
                Intent sendIntent;
                // Print packages get a file-backed intent built from the listener's print text.
                // Certain mail and messaging packages are routed to the HTML or text intent.
                switch (packageName) {
                    case "com.hp.android.print":
                        sendIntent = Utils.printIntentFromString(inflater.getContext(), shareListener.getPrintText(), false);
                        break;
                    case "com.google.android.apps.cloudprint":
                        sendIntent = Utils.printIntentFromString(inflater.getContext(), shareListener.getPrintText(), true);
                        break;
                    case "com.facebook.katana":
                        sendIntent = shareListener.getFacebookIntent();
                        break;
                    case "com.google.android.gm":
                    case "com.google.android.apps.inbox":
                    case "com.mailboxapp":
                        sendIntent = shareListener.getHtmlIntent();
                        break;
                    case "com.android.mms":
                    case "com.google.android.apps.messaging":
                    case "epson.print":
                        sendIntent = shareListener.getTextIntent();
                        break;
                    default:
                        // Package names containing the word are matched before the mail list is
                        // consulted. mailList must be filled by this point, or the lookup throws
                        // on null.
                        if (packageName.contains("twitter"))
                            sendIntent = shareListener.getTwitterIntent();
                        else if (mailList.contains(packageName))
                            sendIntent = shareListener.getEmailIntent();
                        else
                            sendIntent = shareListener.getDefaultIntent();
                        break;
                }
                // The dialog closes before launching, even when no intent results.
                dialog.dismiss();
                // No intent when the print text could not be written.
                if (sendIntent == null)
                    return;
                // Restricting the intent to the tapped package sends it straight to that app
                // instead of showing the system chooser.
                sendIntent.setPackage(packageName);
                inflater.getContext().startActivity(sendIntent);
            }
        });
        dialog.show();
    }

    /**
     * Collects each app that handles a mailto SENDTO intent. A package with several such
     * activities is added once per activity.
     */
    public static ArrayList<String> initMailList(PackageManager pm) {
        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        final String uriText = "mailto:" + Uri.encode("email@gmail.com") +
                "?subject=" + Uri.encode("the subject") +
                "&body=" + Uri.encode("the body of the message");
        sendIntent.setData(Uri.parse(uriText));

        final List<ResolveInfo> resInfoList = pm.queryIntentActivities(sendIntent, 0);
        mailList = new ArrayList<>();

        for (ResolveInfo resInfo : resInfoList) {
            mailList.add(resInfo.activityInfo.packageName);
        }

        return mailList;
    }

    /**
     * getPackageInfo throws when the package is not installed. The exception is swallowed, so a
     * missing package adds nothing and the caller goes on.
     */
    public static void addIfInstalled(PackageManager pm, ArrayList<ShareOption> shareOptions, String pckg) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pckg, PackageManager.GET_ACTIVITIES);
            ShareOption option = new ShareOption();
            option.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
            option.setIcon(packageInfo.applicationInfo.loadIcon(pm));
            option.setPackageName(pckg);
            shareOptions.add(option);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if the text cannot be written, also when getExternalFilesDir returns null
     * because external storage is unavailable.
     */
    public static Intent printIntentFromString(Context context, String string, boolean cloudPrint) {
        // The app's external files directory is used, with the fixed file name fok.txt. Each call
        // overwrites the previous text.
        File root = context.getExternalFilesDir(null);
        if (root == null)
            return null;
        File dir = new File(root.getAbsolutePath());
        // Makes sure the directory exists before the file is opened; an existing directory is left
        // as it is.
        dir.mkdirs();
        File file = new File(dir, "fok.txt");
        try {
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println(string);
            pw.flush();
            pw.close();
            f.close();

            Intent intent;
            // Cloud printing uses an explicit intent to an activity in this app; otherwise an
            // implicit print action is sent. Both carry the file URI as text/plain.
            if (cloudPrint) {
                intent = new Intent(context, PrintDialogActivity.class);
            } else {
                intent = new Intent("org.androidprinting.intent.action.PRINT");
            }
            intent.setDataAndType(Uri.fromFile(file), "text/plain");
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached list once filled; on the first call it queries the package manager
     * through initMailList.
     */
    public static ArrayList<String> getMailList(PackageManager pm) {
        return mailList != null ? mailList : initMailList(pm);
    }
}
