/*
 * Builds the About page: it inflates a layout, fills a list with menu rows and shows the installed
 * version name above an about text taken from resources. When the package name contains a fixed
 * substring, one extra row is added first, and then the six fixed rows follow in order. Taps go to
 * the static onItemClick, which reads the tapped row's name and compares it with string resources.
 * A match opens a link, starts an update check, copies and shares text, launches an external
 * intent, or shows an HTML dialog read from assets.
 */
package cn.obsavan.page.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.toolutils.listview.ListAdapter;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.apps.utils.VersionFactory;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.local.LocalVueFrame;
import cn.obsavan.utils.AssetUtils;
import cn.obsavan.utils.DimenUtils;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.tugoubutu.liulanqi.R;

import org.jetbrains.annotations.NotNull;

@SuppressLint("SetTextI18n")
public final class AboutView extends LocalVueFrame {

    public AboutView(@NotNull Context ctx) {
        super(ctx, null);

        View.inflate(ctx, R.layout.fv_about, this);

        View listRoot = findViewById(R.id.list);
        Intrinsics.checkNotNullExpressionValue(listRoot, "findViewById(R.id.list)");

        ListView aboutList = (ListView) listRoot;

        aboutList.setupAdapter(R.layout.o_t, 1, false);

        ListAdapter adapter = aboutList.getNAdapter();
        // The click listener can only be attached when the list already has an adapter; if
        // getNAdapter returns null, taps on rows do nothing.
        if (adapter != null) {
            adapter.setOnItemClickListener((clicked, itemView, position) -> onItemClick(aboutList, this, ctx, clicked, itemView, position));
        }

        // This row is added before the loop, so when it is present it sits at position 0 and each
        // fixed row moves down by one position.
        if (AppUtils.getAppPackageName().contains("com.example.browser")) {
            aboutList.addItem(new ListItem("加入QQ群"));
        }

        // onItemClick finds these labels by comparing them with string resources, so each label
        // must match its resource text exactly or tapping the row does nothing.
        String[] data = {"功能简介","检测新版","反馈问题", "分享软件", "隐私政策", "服务协议"};


        for (int i = 0; i < 6; i++) {
            String item = data[i];

            aboutList.addItem(new ListItem(item));
        }


        TextView about = (TextView) findViewById(R.id.ttAbout);

        StringBuilder text = new StringBuilder();

        String pkg = Utils.getApp().getPackageName();

        // ver stays empty when the package name is blank or the lookup throws
        // NameNotFoundException, and the text then starts with two newlines.
        String ver = "";
        if (!StringUtils.isSpace(pkg)) {
            try {
                PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(pkg, 0);
                ver = pi == null ? "" : pi.versionName;

                // This NullPointerException is not caught by the NameNotFoundException handler
                // below, so it leaves the constructor.
                if(ver == null){
                    throw new NullPointerException("Detected an attempt to return null from a method com.blankj.utilcode.util.AppUtils.getAppVersionName() marked by @androidx.annotation.NonNull");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // For example, version "1.2" with about text "a<br>b" gives "1.2\n\na\nb".
        text.append(ver).append("\n\n").append(StringUtils.getString(R.string.app_about_info).replace("<br>", "\n"));


        about.setText(text.toString());
    }

    public static void onItemClick(ListView mList, AboutView about1, Context ctx, ListAdapter adapter, View view, int position) {
        // The lookup is by adapter position, so positions follow the order of the addItem calls in
        // the constructor.
        ListItem item = mList.getItem(position);

        if (item== null) return;

        String name = item.getName();

        App.Companion companion = App.companion;

        // Branches are tested in order and the first exact match wins; a name that matches none of
        // them does nothing.
        if (Objects.equals(name, companion.getString2(R.string.功能简介))) {
            about1.openUrl(companion.getString2(R.string.url_help));
        }else if (Objects.equals(name, companion.getString2(R.string.检测新版))) {
            // The update page is opened first, and then checkUpdate(true) runs as well.
            about1.openUrl(companion.getString2(R.string.url_check_updata));
            new VersionFactory().checkUpdate(true);
        }else if(Objects.equals(name, companion.getString2(R.string.反馈问题))){
            about1.openUrl(companion.getString2(R.string.url_feedback));
        }else if (Objects.equals(name, companion.getString2(R.string.分享软件))) {
            // The clipboard gets one resource string, a notice is shown, and the share sheet then
            // receives a different resource string.
            DimenUtils.copyText(ctx, companion.getString2(R.string.提示_下载地址));
            companion.echo("已复制下载地址");
            DimenUtils.shareText(ctx, null, companion.getString2(R.string.app_share));
        }else if(Objects.equals(name, "加入QQ群")){
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DYOUR_GROUP_KEY"));

            // If startActivity throws, for example when no app handles the URI scheme, the
            // exception is swallowed and the tap does nothing.
            try {
                ctx.startActivity(intent);
            } catch (Exception ignored) {
            }
        }else if(Objects.equals(name, companion.getString2(R.string.隐私政策))) {
            // The dialog body is read from an asset path, and the callback run when it closes is a
            // shared no-op object.
            DiaUtils.INSTANCE.showHtml("隐私政策", AssetUtils.readText(companion.getContext(), "text/yinsi"), "确定", null, PrivacyDialogClosedNoop.INSTANCE);
        }else if(Objects.equals(name, companion.getString2(R.string.服务协议))) {
            DiaUtils.INSTANCE.showHtml("服务条款", AssetUtils.readText(companion.getContext(), "text/fuwu"), "确定", null, TermsDialogClosedNoop.INSTANCE);
        }
    }
}
