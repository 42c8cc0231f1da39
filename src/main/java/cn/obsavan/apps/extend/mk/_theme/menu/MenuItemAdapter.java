/*
 * Binds each list element, an EONObject, to one row. Every String entry is matched to a row view
 * through its key. TextViews get the value as HTML, and ImageViews get an image from a rewritten
 * path, an inline base64 image, or a mipmap or asset name. The public fields are set by the caller
 * and shared by all rows: image size, title size and the two colors. The 标题 and 图标 entries are
 * also colored as selected or normal, using selectedPosition when it is not -1 and otherwise each
 * element's Boolean 选中 entry.
 */
package cn.obsavan.apps.extend.mk._theme.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.toolutils.listview.ListViewHolder;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.utils.ExtendUtils2;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.AssetUtils;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import kotlin.jvm.internal.Intrinsics;
import com.tugoubutu.liulanqi.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 菜单列表适配器
 * 负责菜单项的数据绑定与样式渲染
 */
public final class MenuItemAdapter extends ListAdapter {

    /** 解析图片地址时传入的路径 */
    @NotNull
    public String basePath = "";
    /** 当前选中项位置，-1表示无选中 */
    public int selectedPosition = -1;
    /** 图片组件的宽度 */
    public int imageWidth;
    /** 图片组件的高度 */
    public int imageHeight;
    /** 标题的字号大小 */
    public int titleSize;
    /** 选中项的颜色 */
    public int selectedColor;
    /** 未选中项的颜色 */
    public int normalColor;
    /** 扩展ID，用于拼接 res、data、cache 路径 */
    public long appId;

    /**
     * 构造函数
     * @param resId 子项布局资源ID
     * @param data 列表数据源，元素为 EONObject
     */
    public MenuItemAdapter(int resId, @NotNull List data) {
        super(resId, data);
        // Runs after super has already been given the list, so a null data reaches the superclass
        // before this check throws.
        Intrinsics.checkNotNullParameter(data, "data");
    }

    /**
     * 绑定数据到视图
     * 遍历 EONObject 中的键值对，根据键名查找对应ID的视图组件进行赋值
     * 支持 TextView（设置文本和字号颜色）、ImageView（加载网络图片或本地资源）
     *
     * @param holder 视图持有者
     * @param item 数据项对象（EONObj类型）
     */
    @Override
    public void convert(ListViewHolder holder, Object item) {
        // Every list element must be an EONObject; any other type fails at this cast, before the null
        // check below.
        EONObject eonObj = (EONObject) item;

        // Returns without touching the row when either is null, so its views keep whatever the
        // layout or an earlier binding left in them.
        if (holder == null || eonObj == null) return;

        // 遍历EONObj中的所有键值对
        for (Map.Entry<String, Object> entry : eonObj.getDatas().entrySet()) {
            // Only String values bind to views; a Boolean such as the 选中 flag, or any nested
            // object, is not bound here.
            if (entry.getValue() instanceof String) {
                String value = (String) entry.getValue();

                // 根据键名获取对应的视图组件
                View view = holder.getView(DimenUtils.getResId(mContext, entry.getKey(), "id"));
                if (view != null){
                    // An empty value leaves the view as it was, including its visibility, rather
                    // than clearing it.
                    if(!StringUtilsKt.isEmpty(value)){
                        // 文本组件不含颜色标签时在前面补一个空格
                        if (view instanceof TextView && !StringsKt.contains(value, "<font color", false)){
                            value = " " + value + "";
                        }

                        if (!value.isEmpty()) {
                            // 处理TextView类型视图
                            if(view instanceof TextView){
                                ((TextView) view).setText(Html.fromHtml(value));
                                // Text views are made visible only once they receive text, since
                                // empty values never reach this line.
                                view.setVisibility(View.VISIBLE);

                                // 只为title设置字号和颜色
                                if(Objects.equals(entry.getKey(),("标题"))) {
                                    // Title size and color apply only to the 标题 entry; other text
                                    // entries keep the layout's styling. A titleSize of 0 keeps
                                    // the layout size, otherwise it is applied in sp.
                                    if (titleSize != 0) {
                                        ((TextView) view).setTextSize(titleSize);
                                    }
                                    // 设置选中状态的颜色
                                    if (selectedColor != 0) {
                                        // With selectedColor 0 no color is set, so the text keeps
                                        // its current color.
                                        int color;

                                        // Example: with selectedPosition 2, the row at layout
                                        // position 2 gets selectedColor and every other row gets
                                        // normalColor; with -1, a row whose 选中 entry is Boolean
                                        // true gets selectedColor, and one with false, no entry or
                                        // a non-Boolean value gets normalColor.
                                        if (selectedPosition != -1) {
                                            // 使用指定的选中位置
                                            if (selectedPosition == holder.getLayoutPosition()) {
                                                color = selectedColor;
                                            } else {
                                                color = normalColor;
                                            }
                                        } else {
                                            // 使用数据中的"选中"字段
                                            Object selectedObj = eonObj.get("选中");
                                            if (selectedObj instanceof Boolean) {
                                                color = ((Boolean) selectedObj) ? selectedColor : normalColor;
                                            }
                                            else {
                                                color = normalColor;
                                            }
                                        }

                                        ((TextView) view).setTextColor(color);
                                    }
                                }
                                continue;
                            } else if(view instanceof ImageView && !StringUtilsKt.isEmpty(value) && !Objects.equals(value, "null")){
                                ImageView avatarIV = (ImageView) view;
                                // The placeholder goes in first so the view shows R.color.xian,
                                // not the image from its previous binding, while the load below
                                // runs.
                                avatarIV.setImageResource(R.color.xian);
                                // 设置图片组件高度
                                if(imageHeight != 0){
                                    // A zero height or width keeps the layout's value; non-zero
                                    // values overwrite the layout params in place.
                                    avatarIV.getLayoutParams().height = imageHeight;
                                }
                                // 设置图片组件宽度
                                if(imageWidth != 0){
                                    avatarIV.getLayoutParams().width = imageWidth;
                                }

                                // 处理res://资源路径
                                if (StringsKt.startsWith(value, "res://", false)) {
                                    StringBuilder sb = new StringBuilder("file://");
                                    sb.append(AppData.INSTANCE.getExtendPath2(appId));
                                    sb.append("res/");
                                    String substring = value.substring(6);
                                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                                    sb.append(substring);
                                    value = sb.toString();
                                }
                                // 处理data://数据路径
                                else if (StringsKt.startsWith(value, "data://", false)) {
                                    StringBuilder sb2 = new StringBuilder("file://");
                                    sb2.append(AppData.INSTANCE.getExtendPath2(appId));
                                    sb2.append("data/");
                                    String substring2 = value.substring(7);
                                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
                                    sb2.append(substring2);
                                    value = sb2.toString();
                                }
                                // 处理cache://缓存路径
                                else if (StringsKt.startsWith(value, "cache://", false)) {
                                    StringBuilder sb3 = new StringBuilder("file://");
                                    sb3.append(AppData.cachePath);
                                    sb3.append("qm_");
                                    sb3.append(appId);
                                    sb3.append("/");
                                    String substring3 = value.substring(8);
                                    Intrinsics.checkNotNullExpressionValue(substring3, "this as java.lang.String).substring(startIndex)");
                                    sb3.append(substring3);
                                    value = sb3.toString();
                                }

                                // 处理img:本地mipmap资源
                                if(StringsKt.startsWith(value, "img:", false)) {
                                    // Checked after the rewrites, so only values that began with
                                    // img: reach it. The name after img: is tried first as a
                                    // mipmap, then as the asset png/<name>.png; getIdentifier
                                    // returns 0 when no mipmap has that name.
                                    int resId = mContext.getResources().getIdentifier(value.substring(4),"mipmap",mContext.getPackageName()); // 注意包名
                                    if(resId != 0) {
                                        avatarIV.setImageResource(resId);
                                    }
                                    else{
                                        // 检查是否存在对应的png资源
                                        if(AssetUtils.INSTANCE.hasAsset(mContext, "png/"+value.substring(4)+".png")) {
                                            Glide.with(mContext).load("file:///android_asset/png/" + value.substring(4) + ".png").into(avatarIV);
                                        }
                                        else{
                                            // With neither mipmap nor asset found, the whole img:
                                            // string is handed to Glide as it is.
                                            Glide.with(mContext).asDrawable().load(value).into(avatarIV);
                                        }
                                    }
                                }
                                else {
                                    // 使用 ExtendUtils2 解析路径
                                    Object result = ExtendUtils2.INSTANCE.resolvePath(value, basePath);
                                    String fileUrl = null;
                                    Bitmap bytesBitmap = null;

                                    if (StringsKt.startsWith(value, "file://", false)) {
                                        fileUrl = value;
                                    }
                                    else if(StringsKt.startsWith(value, "data:image/", false)){
                                        try {
                                            // Decodes the text after ";base64,". A bad Base64
                                            // string throws and is caught, and bytes that are not
                                            // an image make decodeByteArray return null, so both
                                            // cases fall back to the resolvePath result.
                                            byte[] bytes = Base64.decode(StringUtilsKt.substringAfter(value,  ";base64,"), Base64.DEFAULT);
                                            bytesBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // 使用Glide加载图片
                                    if (imageHeight == 0 && imageWidth == 0) {
                                        // With no size set, Glide loads at its own size with no
                                        // error image.
                                        Glide.with(mContext)
                                                .load(fileUrl != null ? fileUrl : (bytesBitmap != null ? bytesBitmap : result))
                                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                .into(avatarIV);
                                    }
                                    else{
                                        if(imageHeight != 0){
                                            avatarIV.getLayoutParams().height = imageHeight;
                                        }
                                        // 设置图片组件宽度
                                        if(imageWidth != 0){
                                            avatarIV.getLayoutParams().width = imageWidth;
                                        }
                                        // Example: height 80 and width 0 request an 80×80 load,
                                        // height 80 and width 120 request 120×80, and pic_error
                                        // shows on failure; with only a width set, no override or
                                        // error image is used.
                                        if(imageHeight != 0)
                                            Glide.with(mContext)
                                                .load(fileUrl != null ? fileUrl : (bytesBitmap != null ? bytesBitmap : result))
                                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                .error(R.mipmap.pic_error)
                                                .override(imageWidth != 0 ? imageWidth : imageHeight, imageHeight)
                                                .into(avatarIV);
                                        else
                                            Glide.with(mContext)
                                                    .load(fileUrl != null ? fileUrl : (bytesBitmap != null ? bytesBitmap : result))
                                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                    .into(avatarIV);
                                    }
                                    // Visibility is forced on only in this branch; the img: branch
                                    // leaves it as the layout or an earlier binding set it.
                                    view.setVisibility(View.VISIBLE);
                                }

                                // 只为图标设置颜色
                                if(Objects.equals(entry.getKey(), ("图标"))) {
                                    // 设置选中状态的颜色
                                    if (selectedColor != 0) {
                                        int color;

                                        if (selectedPosition != -1) {
                                            // 使用指定的选中位置
                                            if (selectedPosition == holder.getLayoutPosition()) {
                                                color = selectedColor;
                                            } else {
                                                color = normalColor;
                                            }
                                        } else {
                                            // 使用数据中的"选中"字段
                                            Object selectedObj = eonObj.get("选中");
                                            if (selectedObj instanceof Boolean) {
                                                color = ((Boolean) selectedObj) ? selectedColor : normalColor;
                                            }
                                            else {
                                                color = normalColor;
                                            }
                                        }

                                        // Only the 图标 entry is tinted, using the same selection
                                        // rule as the title, and this runs for img: values too,
                                        // after their load request is made.
                                        ViewUtils.setTint(view, color);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
