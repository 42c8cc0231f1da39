/*
 * Binds each ListItem into a MyItemBaseViewHolder row. Name, info, msg and url go through
 * bindText, then colors, typeface, image, switch, check box, button and background are set from
 * the item's selected flag and the adapter's public settings. Views are looked up by id, and most
 * steps are skipped when the layout lacks that view, so one adapter serves several layouts. Colors
 * and background resources use 0 as unset, and item-level values such as nameColor, imgId and
 * imgColor take precedence over the adapter's. The settings are read on every bind, so changes
 * only show on rows bound afterwards.
 */
package cn.obsavan.page.ivue.listview;

import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.toolutils.listview.ListViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.extend.mk.tools.CheckChangeHandler;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.ViewUtils;
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import com.blankj.utilcode.util.Utils;
import com.tugoubutu.liulanqi.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListItemAdapter extends ListAdapter {

    /**
     * Zero turns off adapter-level name and msg coloring entirely, even when unselectedColor is
     * set; it is also the selected tint when tintImage is on.
     */
    public int selectedColor;

    public int unselectedColor;

    /**
     * Only applied when selectedColor is nonzero and the item has no nameColor; selected rows
     * still get selectedColor.
     */
    public int msgUnselectedColor;

    /**
     * Used only when unselectedBgRes is nonzero; a selected row with this left at 0 gets
     * setBackgroundResource(0), which removes the background.
     */
    public int selectedBgRes;

    public int unselectedBgRes;

    public boolean tintImage;

    public boolean boldSelectedName;

    /**
     * Called by CheckedChangeListener kind 0 with the switch's new state and the row's layout
     * position.
     */
    @Nullable
    public Function2<? super Boolean, ? super Integer, Unit> checkListener;

    /**
     * View ids that get click listeners on every bind; the array is copied each time before being
     * passed.
     */
    @Nullable
    public int[] clickIds;

    /**
     * Hides blank texts, images with neither a string nor a resource, and empty buttons instead of
     * showing them empty.
     */
    public boolean hideEmpty;

    /**
     * Only its presence is checked here; a non-null value makes each bind attach an
     * ItemTouchListener to the touchButton view.
     */
    @Nullable
    public Function1<? super RecyclerView.ViewHolder, Unit> touchListener;

    /**
     * When true, bindText renders strings as HTML; the switch's fallback label is parsed as HTML
     * regardless.
     */
    public boolean useHtml = true;

    public ListItemAdapter(int layoutResId, @NotNull List<ListItem> list) {
        super(layoutResId, list);
    }

    @Override
    protected ListViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView expects for item views.
        return new MyItemBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    @SuppressLint({"UseSwitchCompatOrMaterialCode", "ClickableViewAccessibility"})
    public void convert(@Nullable ListViewHolder holder, @Nullable Object item) {
        MyItemBaseViewHolder myItemBaseViewHolder = (MyItemBaseViewHolder) holder;
        ListItem listItem = (ListItem) item;
        if (listItem == null || myItemBaseViewHolder == null) {
            return;
        }
        myItemBaseViewHolder.itemView.setSelected(listItem.isSelected());
        String name = listItem.getName();
        bindText(myItemBaseViewHolder.getView(R.id.name), name);
        bindText(myItemBaseViewHolder.getView(R.id.info), listItem.getInfo());
        bindText(myItemBaseViewHolder.getView(R.id.msg), listItem.getMsg());
        bindText(myItemBaseViewHolder.getView(R.id.url), listItem.getUrl());
        int[] ids = this.clickIds;
        if (ids != null) {
            myItemBaseViewHolder.addOnClickListener(Arrays.copyOf(ids, ids.length));
        }
        // The item's own nameColor wins and leaves msg untouched; otherwise, if selectedColor is
        // set, name and optionally msg follow the selected state.
        if (listItem.getNameColor() != 0) {
            Integer nameColor = Integer.valueOf(listItem.getNameColor());
            TextView nameView = (TextView) myItemBaseViewHolder.getView(R.id.name);
            ViewUtils.setTextColor(nameView, nameColor.intValue());
        } else if (this.selectedColor != 0) {
            // For example, selectedColor red and unselectedColor gray give a red name on a
            // selected row and a gray name on the rest.
            Integer nameColor = Integer.valueOf(listItem.isSelected()
                    ? this.selectedColor
                    : this.unselectedColor);
            TextView nameView = (TextView) myItemBaseViewHolder.getView(R.id.name);
            ViewUtils.setTextColor(nameView, nameColor.intValue());
            if (this.msgUnselectedColor != 0) {
                int msgColor = listItem.isSelected() ? this.selectedColor : this.msgUnselectedColor;
                ViewUtils.setTextColor(
                        (TextView) myItemBaseViewHolder.getView(R.id.msg), Integer.valueOf(msgColor).intValue());
            }
        }
        // Unselected rows are reset to DEFAULT, not just skipped, so a recycled view does not keep
        // bold from an earlier selected item.
        if (this.boldSelectedName) {
            View view = myItemBaseViewHolder.getView(R.id.name);
            if (view instanceof TextView) {
                (this.boldSelectedName && listItem.isSelected()
                                ? ((TextView) view)
                                : ((TextView) view))
                        .setTypeface(
                                boldSelectedName && listItem.isSelected()
                                        ? Typeface.DEFAULT_BOLD
                                        : Typeface.DEFAULT);
            }
        }
        if (myItemBaseViewHolder.getView(R.id.frame) != null) {
            myItemBaseViewHolder.getView(R.id.frame).setSelected(listItem.isSelected());
        }
        ImageView imageView = (ImageView) myItemBaseViewHolder.getView(R.id.img);
        if (imageView != null) {
            // "hide" hides the image whatever hideEmpty is. Otherwise the final else hides it only
            // when hideEmpty is on, the image string is null or blank after removing whitespace,
            // and imgId is 0. So img "  " with imgId 0 is hidden, while the same string with an
            // imgId shows the resource.
            if ("hide".equals(listItem.getImg())) {
                imageView.setVisibility(View.GONE);
            } else if (!(this.hideEmpty
                    // a blank image string without an image resource counts as empty
                    && (listItem.getImg() == null
                            || listItem.getImg().length() == 0
                            || listItem.getImg().replaceAll("\\s", "").replace(" ", "").length() == 0)
                    && listItem.getImgId() == 0)) {
                imageView.setVisibility(View.VISIBLE);
                // A resource id takes precedence over the image string.
                if (listItem.getImgId() != 0) {
                    myItemBaseViewHolder.setImageResource(R.id.img, listItem.getImgId());
                } else {
                    TextView textImageView = (TextView) myItemBaseViewHolder.getView(R.id.textimg);
                    final View textImageBack = myItemBaseViewHolder.getView(R.id.textimgBack);
                    // "t:<text>#<color>" shows a text image on a colored background
                    if (listItem.getImg().startsWith("t:") && textImageView != null) {
                        // Example: img "t:AB#FF0000" gives textSpec "AB#FF0000" and imageText
                        // "AB". colorText starts at index 2+2 and is "#FF0000", keeping the '#'
                        // that Color.parseColor expects.
                        String textSpec = listItem.getImg().substring(2);
                        String imageText = StringUtilsKt.substringBefore(textSpec, "#");
                        if (imageText == null) {
                            imageText = "";
                        }
                        String colorText = listItem.getImg()
                                .substring(imageText.length() + 2);
                        // A color string that Color.parseColor rejects throws, and the exception
                        // is swallowed, so the text image still shows with its background
                        // unchanged.
                        try {
                            int color = Color.parseColor(colorText);
                            if (textImageBack instanceof CardView) {
                                ((CardView) textImageBack).setCardBackgroundColor(color);
                            } else {
                                textImageBack.setBackgroundColor(color);
                            }
                        } catch (Exception unused) {
                        }
                        textImageView.setVisibility(View.VISIBLE);
                        textImageView.setText(imageText);
                        imageView.setVisibility(View.GONE);
                    } else {
                        Widget widget = Widget.INSTANCE;
                        Context context = this.mContext;
                        widget.loadImage(context, imageView, listItem.getImg(), true);
                        imageView.setVisibility(View.VISIBLE);
                        if (textImageView != null) {
                            textImageView.setVisibility(View.GONE);
                        }
                        // Resets the card to R.color.bai so a recycled row does not keep a text
                        // image's color.
                        if (textImageBack instanceof CardView) {
                            ((CardView) textImageBack)
                                    .setCardBackgroundColor(
                                            ContextCompat.getColor(Utils.getApp(), R.color.bai));
                        }
                    }
                }
                // The item's imgColor wins; otherwise tintImage tints with the selected or
                // unselected color. With neither, whatever tint the view already had is left as
                // is.
                if (listItem.getImgColor() != 0) {
                    ViewUtils.setImageTint(imageView, Integer.valueOf(listItem.getImgColor()).intValue());
                } else if (this.tintImage) {
                    int tintColor = listItem.isSelected() ? this.selectedColor : this.unselectedColor;
                    ViewUtils.setImageTint(imageView, Integer.valueOf(tintColor).intValue());
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        if (this.touchListener != null) {
            View touchButton = myItemBaseViewHolder.getView(R.id.touchButton);
            touchButton.setOnTouchListener(
                    new ItemTouchListener(this, myItemBaseViewHolder, 0));
        }
        // The switch's state is set before this bind's listener is attached.
        Switch rSwitch = (Switch) myItemBaseViewHolder.getView(R.id.switch1);
        if (rSwitch != null) {
            rSwitch.setChecked(listItem.isSelected());
            // With no name view in the layout, the switch carries the name as its label.
            if (myItemBaseViewHolder.getView(R.id.name) == null) {
                rSwitch.setText(Html.fromHtml(name));
            }
            myItemBaseViewHolder.setOnCheckedChangeListener(
                    R.id.switch1,
                    new CheckedChangeListener(this, myItemBaseViewHolder, 0));
        }
        if (myItemBaseViewHolder.getView(R.id.check) != null) {
            CheckBox checkBox = (CheckBox) myItemBaseViewHolder.getView(R.id.check);
            checkBox.setChecked(listItem.isSelected());
            checkBox.setOnCheckedChangeListener(
                    new CheckChangeHandler(this, myItemBaseViewHolder, 1));
        }
        if (myItemBaseViewHolder.getView(R.id.button) != null) {
            if (listItem.getButton().length() > 0) {
                View button = myItemBaseViewHolder.getView(R.id.button);
                button.setVisibility(View.VISIBLE);
                if (button instanceof TextView) {
                    ((TextView) button).setText(listItem.getButton());
                }
            } else {
                // 8 and 0 are View.GONE and View.VISIBLE; a visible empty button keeps whatever
                // text the view already had, since none is set here.
                myItemBaseViewHolder.getView(R.id.button).setVisibility(this.hideEmpty ? 8 : 0);
            }
            // Registered whether or not the button is visible.
            myItemBaseViewHolder.addOnClickListener(R.id.button);
        }
        if (this.unselectedBgRes != 0 && myItemBaseViewHolder.getView(R.id.drbk) != null) {
            myItemBaseViewHolder
                    .getView(R.id.drbk)
                    .setBackgroundResource(
                            listItem.isSelected() ? this.selectedBgRes : this.unselectedBgRes);
        }
    }

    /**
     * Does nothing for a null or non-TextView view. With hideEmpty, text that is empty or only
     * whitespace, such as " \n", hides the view. Any other text is set and the view made visible
     * again, which undoes a GONE left by a recycled row.
     */
    public final void bindText(@Nullable View view, @NotNull String str) {
        if (view instanceof TextView) {
            // blank text is hidden when hideEmpty is set
            if (this.hideEmpty
                    && (str.length() == 0
                            || str.replaceAll("\\s", "").replace(" ", "").length() == 0)) {
                ((TextView) view).setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) view;
                CharSequence text = str;
                // With useHtml off, the raw string is shown with any tags as literal text.
                if (this.useHtml) {
                    text = Html.fromHtml(str);
                }
                textView.setText(text);
                ((TextView) view).setVisibility(View.VISIBLE);
            }
        }
    }
}
