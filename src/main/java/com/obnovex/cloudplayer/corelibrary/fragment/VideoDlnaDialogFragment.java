/*
 * Shows a dialog listing DLNA devices found on the network, with a local help page below the list.
 * The list is read from the shared DeviceManager and ClingManager singletons. The dialog reads its
 * isFullScreen argument in onCreateView, which runs before onStart, so initWindow can size the
 * window from the flag. Picking a device records it as the current device and notifies the host's
 * DeviceSelect. A refresh clears the known devices and shows a searching state, and refresh()
 * restores the idle state ten seconds later.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.DeviceListAdapter;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.ClingDevice;
import com.obnovex.cloudplayer.corelibrary.dlna.listener.ItemClickListener;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.ClingManager;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.DeviceManager;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;
import com.obnovex.cloudplayer.corelibrary.utils.MySPUtilsLanguage;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.List;

public class VideoDlnaDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public DeviceListAdapter deviceListAdapter;
    private TextView searchStatusText;
    private ImageView refresh;
    private TextView searchDesText;
    private boolean isFullScreen = false;
    private ImageView imgClosed;

    /**
     * Stores the flag in the fragment arguments rather than a field, so onCreateView can read it
     * from there.
     */
    public static VideoDlnaDialogFragment newInstance(boolean isFullScreen) {
        Bundle args = new Bundle();
        VideoDlnaDialogFragment fragment = new VideoDlnaDialogFragment();
        args.putBoolean("isFullScreen", isFullScreen);
        fragment.setArguments(args);
        return fragment;
    }

    private DeviceSelect listener;

    public void setDeviceListener(DeviceSelect listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        initWindow();
    }

    /**
     * Chooses one of three window layouts. On a tablet the window is a right-hand panel 4/11 of
     * the screen width wide. On a phone in full-screen mode the panel is 5/11 of the screen height
     * wide. Otherwise it is a full-width bottom sheet that leaves a 16:9 strip of the screen width
     * free at the top.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if(getContext() != null && ScreenTools.getInstance().isPad(getContext())){
            // Integer arithmetic: a 2200 px wide screen gives 2200*4/11 = 800 px.
            attributes.width = ScreenTools.getScreenWidth()*4/11;
            attributes.height = ScreenTools.getScreenHeight();
            window.getAttributes().windowAnimations = R.style.pop_animation;
            attributes.gravity = Gravity.RIGHT ;
        } else if(getContext() != null && !ScreenTools.getInstance().isPad(getContext()) && isFullScreen){
            attributes.width = ScreenTools.getScreenHeight()*5/11;
            attributes.height = ScreenTools.getScreenHeight();
            window.getAttributes().windowAnimations = R.style.pop_animation;
            attributes.gravity = Gravity.RIGHT ;
        }else{
            // For a 1080 x 2340 screen, 1080*9/16 = 607 in integer division, so the sheet is 2340
            // - 607 = 1733 px tall and sits under a 16:9 area at the top.
            attributes.height = ScreenTools.getScreenHeight() - ScreenTools.getScreenWidth()*9/16 ;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getAttributes().windowAnimations = R.style.dialog_animation;
            attributes.gravity = Gravity.BOTTOM ;
        }
        // With dimAmount set to 0, FLAG_DIM_BEHIND has no visible effect, so the content behind
        // the dialog stays undimmed.
        attributes.dimAmount = 0.0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        isFullScreen = getArguments().getBoolean("isFullScreen");
        View view = inflater.inflate(R.layout.fragment_dlna_dialog, null);
        WebView webView = view.findViewById(R.id.help_webview);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_device_list);
        searchDesText = view.findViewById(R.id.search_dest);
        searchStatusText = view.findViewById(R.id.search_status_text);
        refresh = (ImageView) view.findViewById(R.id.img_refresh);
        imgClosed = (ImageView) view.findViewById(R.id.img_closed);
        imgClosed.setOnClickListener(v -> dismiss());
        refresh.setOnClickListener(v -> {
        });

        // The device list is read once here to pick the initial status text; later updates go
        // through refresh().
        List<ClingDevice> clingDeviceList = DeviceManager.getInstance().getClingDeviceList();

        deviceListAdapter = new DeviceListAdapter(getActivity());

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(deviceListAdapter);
        deviceListAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(int position, Object object) {
                // Marks the tapped device as selected and makes it the current device in
                // DeviceManager before the host is notified. This means the host's callback
                // already sees the new current device.
                ClingDevice clingDevice = (ClingDevice) object;
                clingDevice.setSelected(true);
                DeviceManager.getInstance().setCurrClingDevice(clingDevice);
                if (null != listener) {
                    listener.onItemClick(position, object);
                }
                refresh();
            }
        });
        // Disables the button until the delayed task in refresh() runs. Known remote devices are
        // dropped from both the Cling registry and DeviceManager, so the list fills again only
        // from new discovery. The "searching" text and animated icon are set after refresh() has
        // scheduled its restore.
        refresh.setOnClickListener(v -> {
            refresh.setClickable(false);
            ClingManager.getInstance().getRegistry().removeAllRemoteDevices();
            DeviceManager.getInstance().getClingDeviceList().clear();
            refresh();
            searchStatusText.setText(getString(R.string.searching));
            Glide.with(getActivity()).asGif().load(R.drawable.search_loading).into(refresh);
        });
        initWebview(webView);

        String language = MySPUtilsLanguage.getInstance().getLocaleLanguage();
        // Only the exact code "zh" selects the Chinese help page; every other language gets the
        // English page.
        if (language.equals("zh")) {
            webView.loadUrl("file:///android_asset/castScreen.html");
        } else {
            webView.loadUrl("file:///android_asset/castScreen_en.html");
        }

        if (clingDeviceList == null || clingDeviceList.size() <= 0) {
            searchDesText.setText(getResources().getString(R.string.dlnaretry));
            searchStatusText.setText(getResources().getString(R.string.nodeviceavailable));
        } else {
            searchDesText.setVisibility(View.GONE);
            searchStatusText.setText(getResources().getString(R.string.founddevices));
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL keeps links inside this WebView instead of
                // handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        getDialog().setCanceledOnTouchOutside(true);
        // Applies the stored language and country again, so strings inflated later use the user's
        // chosen locale.
        MultiLanguageUtil.setConfiguration(getActivity(), MySPUtilsLanguage.getInstance().getLocaleLanguage(), MySPUtilsLanguage.getInstance().getLocaleCountry());
        return view;
    }

    private void initWebview(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

    }

    /**
     * Redraws the adapter right away, and schedules the status update and refresh-button reset for
     * 10000 ms later on the status view's handler. The isAdded check skips that delayed work if
     * the fragment is detached by then. An empty or null device list shows the retry hint;
     * otherwise the hint is hidden. The adapter is created here if it does not exist yet.
     */
    public void refresh() {
        searchStatusText.postDelayed(() -> {
            if (isAdded()) {
                List<ClingDevice> clingDeviceList = DeviceManager.getInstance().getClingDeviceList();
                if (clingDeviceList == null || clingDeviceList.size() <= 0) {
                    searchDesText.setText(getString(R.string.dlnaretry));
                    searchDesText.setVisibility(View.VISIBLE);
                    searchStatusText.setText(getString(R.string.nodeviceavailable));
                } else {
                    searchDesText.setVisibility(View.GONE);
                    searchStatusText.setText(getString(R.string.founddevices));
                }
                refresh.setImageResource(R.drawable.refresh);
                refresh.setClickable(true);
            }
        }, 1000 * 10);
        if (deviceListAdapter == null) {
            deviceListAdapter = new DeviceListAdapter(getActivity());
            recyclerView.setAdapter(deviceListAdapter);
        }
        deviceListAdapter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tells the host which device row was picked, with its position and the ClingDevice as an
     * Object.
     */
    public interface DeviceSelect {
        void onItemClick(int position, Object object);
    }
}
