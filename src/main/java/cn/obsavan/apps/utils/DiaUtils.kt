/*
 * Collects the app's dialogs, choice popups, toasts and text-input prompts behind one object, and
 * none of its methods takes an Activity. Most methods only reorder or fill in arguments and
 * delegate down a short chain. Menu helpers wrap strings in ListItem and end in showRadioMini,
 * message helpers end in showFullDialog, and input helpers pass through showInput and
 * showInputThree into showInputFull. Each dialog is built by handing an init object or a lambda to
 * App.runOnActivity, while toasts go through App.echo. Listener adapters such as InputFirstAction,
 * InputThreeAction and the inline lambdas cut the full result down to the values each caller asked
 * for.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.text.InputType
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import com.tugoubutu.liulanqi.R

/**
 * As a Kotlin object with no fields it keeps no state between calls, so each dialog depends only
 * on the arguments of the call that opened it.
 */
object DiaUtils {
    /**
     * action receives a Dialog and an Activity; showInputAndSelect uses it to attach button
     * listeners, because they need the Dialog in order to dismiss it.
     */
    fun showView(view: View, action: (Dialog, Activity) -> Unit)  {
        App.runOnActivity(NewViewInit(view, action))
    }

    /**
     * The view's on-screen x and y from ViewUtils become the popup point, and the rest goes
     * through showChoiceStrings unchanged.
     */
    fun showViewChoice(view: View, listener: (Int) -> Unit, vararg dataList: String)  {
        showChoiceStrings(ViewUtils.getOnScreenX(view), ViewUtils.getOnScreenY(view), listener, *dataList)
    }


    /**
     * The Int handed to listener is produced by TextThreeButtonDialog, so its meaning per button
     * is fixed there, not here.
     */
    fun showTextDialog(title: String, text: String,
                       positiveButtonName: String, negativeButtonName: String, neutralButtonName: String,
                       listener: (Int) -> Unit)  {
        App.runOnActivity(TextThreeButtonDialog(title, text, positiveButtonName, negativeButtonName, neutralButtonName, listener))
    }

    /**
     * showAlert, showConfirm, showDialogWithButton, showConfirmWithTitle, showConfirmDialog and
     * confirmResource all end here, passing null for any title or button they leave out.
     */
    fun showFullDialog(title: String?, text: String, positiveButtonName: String?, negativeButtonName: String?, listener: (Int) -> Unit)  {
        App.runOnActivity(TextAlertDialog(title, text, positiveButtonName, negativeButtonName, listener))
    }

    /**
     * Inside this object every caller passes null for onItemLongClicked and leaves padding at its
     * default of 0.
     */
    fun showRadioMini(checkedItem: Int, x: Float, y: Float, list: List<ListItem>, listener: (Int) -> Unit, onItemLongClicked: ((Int) -> Unit)?, padding: Int = 0)  {
        App.runOnActivity(RadioMiniDialog(list, padding, onItemLongClicked, checkedItem, x, y, listener))
    }

    fun showSingleChoice(x: Float, y: Float, dataList: List<ListItem>, listener: (Int) -> Unit)  {
        // checkedItem is the fixed value 120, not a caller's choice, so every menu helper that
        // reaches this method opens with the same checkedItem.
        showRadioMini(120, x, y, dataList, listener, null)
    }

    /**
     * This is the List<String> twin of showChoiceStrings: strings are wrapped in order, so
     * dataList[i] is position i of the list given to showRadioMini.
     */
    fun showChoiceList(x: Float, y: Float, dataList: List<String>, listener: (Int) -> Unit)  {
        val list = ArrayList<ListItem>()
        for (s in dataList) {
            list.add(ListItem(s))
        }
        showRadioMini(120, x, y, list, listener, null)
    }

    /**
     * For example, showChoiceStrings(x, y, l, "Copy", "Paste") builds two ListItems in that order
     * before delegating to showSingleChoice.
     */
    fun showChoiceStrings(x: Float, y: Float, listener: (Int) -> Unit, vararg dataList: String)  {
        val list = ArrayList<ListItem>()
        for (s in dataList) {
            list.add(ListItem(s))
        }
        showSingleChoice(x, y, list, listener)
    }

    /**
     * Like showChoiceStrings, except each entry's text is looked up from a string resource id
     * through App.getString2.
     */
    fun showChoiceIds(x: Float, y: Float, listener: (Int) -> Unit, vararg ids: Int)  {
        val list = ArrayList<ListItem>()
        for (id in ids) {
            list.add(ListItem(App.getString2(id)))
        }
        showSingleChoice(x, y, list, listener)
    }

    fun showInput(title: String?, message: String?, emptyMessage: String?, defaultText: String?,
                  secondText: String?, positiveButtonName: String?, negativeButtonName: String?, inputType: Int,
                  listener: (String, String) -> Unit)  {
        // Slot mapping into showInputThree: emptyMessage becomes e0, defaultText becomes t1,
        // secondText becomes t2, the button names become t4 and t5, and t0 and t3 are null. The
        // third text is dropped before listener runs.
        showInputThree(title, message, emptyMessage, null, defaultText, secondText, null, positiveButtonName, negativeButtonName, inputType) { td0, td1, td2 -> listener.invoke(td0, td1) }
    }

    fun showInputSimple(title: String?, message: String?, listener: (String) -> Unit)  {
        // The first field starts empty; showInputWithText supplies the multi-line text keyboard.
        showInputWithText(title, message, "", listener)
    }

    /**
     * Same as showInput with plain TYPE_CLASS_TEXT input.
     */
    fun showInputDefault(title: String?, message: String?, emptyMessage: String?, defaultText: String?,
                         secondText: String?, positiveButtonName: String?, negativeButtonName: String?,
                         listener: (String, String) -> Unit)  {
        showInput(title, message, emptyMessage, defaultText, secondText, positiveButtonName, negativeButtonName, InputType.TYPE_CLASS_TEXT, listener)
    }

    /**
     * The buttons are fixed to the 确定 and 取消 strings and the input type to plain text.
     */
    fun showInputConfirm(title: String?, message: String?, emptyMessage: String?, defaultText: String?, secondText: String?, listener: (String, String) -> Unit)  {
        showInput(title, message, emptyMessage, defaultText, secondText, App.getString2(R.string.确定), App.getString2(R.string.取消), InputType.TYPE_CLASS_TEXT, listener)
    }

    fun showInputThree(title: String?, msg: String?, e0: String?,
                       t0: String?, t1: String?, t2: String?, t3: String?, t4: String?, t5: String?,
                       inputType: Int, listener: (String, String, String) -> Unit)  {
        // The slots shift again on the way to showInputFull: t1, t2 and t3 go to its t2, t3 and
        // t4, t4 and t5 go to defaultText0 and defaultText1, and defaultText2 is null.
        // InputThreeAction drops the fourth text and the checkbox state.
        showInputFull(title, msg, e0, t0, null, t1, t2, t3, null, t4, t5, inputType, null, InputThreeAction(listener))
    }

    fun showInputWithCheck(title: String?, msg: String?, e0: String?,
                           t0: String?, t1: String?, t2: String?, t3: String?,
                           defaultText: String,
                           listener: (String, String, Boolean) -> Unit)  {
        // Uses the same showInputFull layout as showInputThree, but t0 and t1 are the field texts,
        // t2 and t3 take the defaultText0 and defaultText1 slots, and defaultText goes to
        // defaultText2. The lambda keeps the first two texts and the checkbox.
        showInputFull(title, msg, e0, null, null, t0, t1, null, null, t2, t3, InputType.TYPE_CLASS_TEXT, defaultText) { td0, td1, td2, td3, checked -> listener.invoke(td0, td1, checked) }
    }

    /**
     * The arguments reach CatalogInputDialogInit in a different order from the one declared here
     * (t1 comes before e0, and t2 and t0 come after it), so a change to either signature must keep
     * this mapping.
     */
    fun showInputCatalog(title: String?, msg: String?, e0: String?, t0: String?, t1: String?, t2: String?, t3: String?, inputType: Int, defaultText0: String, defaultText1: String?, defaultText2: String?, dotPos: Int,
                         catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
                         listener: (String, String, String, Int, String, Boolean) -> Unit)  {
        App.runOnActivity(CatalogInputDialogInit(title, msg, t1, e0, t2, t0, t3, inputType, defaultText0, defaultText1, defaultText2, dotPos, catalogButtonClickListener, listener))
    }

    /**
     * A null field is left alone, and a field without a hint (e1 null) is hidden. Otherwise the
     * hint is set and, if the second child is a TextView, it gets text1 and wraps over up to five
     * lines.
     */
    fun setupInputField(td1: FloatLabeledEditText?, e1: String?, text1: String?, inputType: Int)  {
        if (td1 != null) {
            if (e1 != null) {
                td1.setHint(e1)
                // Only the child at index 1 is treated as the text field; with fewer than two
                // children only the hint is set.
                if (td1.getChildCount() > 1) {
                    val tv1 = td1.getChildAt(1)
                    if (tv1 is TextView) {
                        tv1.setText(text1)
                        tv1.inputType = inputType
                        // setSingleLine(false) comes after inputType because setting an input type
                        // can switch a TextView back to single-line mode.
                        tv1.setSingleLine(false)
                        tv1.maxLines = 5
                        // With horizontal scrolling off, long text wraps onto new lines instead of
                        // running off to the side.
                        tv1.setHorizontallyScrolling(false)
                        tv1.postInvalidate()
                    }
                    td1.postInvalidate()
                }
            } else {
                td1.visibility = View.GONE
            }
        }
    }

    fun showInputFull(title: String?, msg: String?, e0: String?,
                      t0: String?, t1: String?, t2: String?, t3: String?, t4: String?,
                      t5: String?, defaultText0: String?, defaultText1: String?, inputType: Int,
                      defaultText2: String?, listener: (String, String, String, String, Boolean) -> Unit)  {

        // For example, showInput's defaultText arrives here as t2 and becomes the third argument
        // to InputFullDialogInit, right after msg.
        App.runOnActivity(InputFullDialogInit(title, msg, t2, inputType, e0, t3, t0, t4, null, null, defaultText0, defaultText1, defaultText2, listener))
    }

    fun multiChoice(x: Float, y: Float, title: String, listener: (List<Int>) -> Unit, vararg strs: String)  {
        val list = ArrayList<ListItem>()
        for (s in strs) {
            list.add(ListItem(s))
        }
        // The strings are wrapped as ListItems in order; MultInit delivers the result to listener
        // as a List<Int>.
        App.runOnActivity(MultInit(title, list, x, y, listener))
    }

    fun showNumberInput(title: String?, message: String?, listener: (String) -> Unit)  {
        // The keyboard flags allow a sign and a decimal point. NumberInputResult wraps listener so
        // that it fits showInput's two-text callback.
        showInput(title, message, null, null, null, null, null, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, NumberInputResult(listener))
    }

    fun showNumberInputValue(title: String, listener: (String) -> Unit, message: String, value: String)  {
        // Like showNumberInput, but value prefills the field in the defaultText slot. Note that
        // listener comes before message in this signature.
        showInput(title, message, null, null, value, null, null, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, NumberInputValueResult(listener))
    }

    fun showInputWithText(title: String?, message: String?, defaultText: String?, listener: (String) -> Unit)  {
        // Uses the multi-line text and multi-line IME flags. The second field gets an empty
        // string, and InputFirstAction passes on only the first text.
        showInput(title, message, null, defaultText, "", null, null, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE, InputFirstAction(listener))
    }


    fun showPlainText(text: String)  {
        App.runOnActivity(HtmlMessageDialog(text))
    }

    fun inputDialog(title: String?, listener: (String) -> Unit)  {
        // title serves as both the dialog title and the message, and the field starts empty.
        showInputWithText(title, title, "", listener)
    }

    @JvmStatic
    fun showMessage(text: String)  {
        // The listener is empty, so the button press leads to nothing beyond what the dialog
        // itself does.
        showAlert(text) {}
    }

    fun showAlert(text: String, listener: (Int) -> Unit)  {
        // This dialog has one button labelled with the 确定 string; the Int passed to listener comes
        // from TextAlertDialog.
        showDialogWithButton(text, App.getString2(R.string.确定), listener)
    }

    fun showConfirm(text: String, positiveButtonName: String?, negativeButtonName: String?, listener: (Int) -> Unit)  {
        showFullDialog(null, text, positiveButtonName, negativeButtonName, listener)
    }

    fun showDialogWithButton(text: String, positiveButtonText: String, listener: (Int) -> Unit)  {
        // A null negative button name leaves TextAlertDialog with only the one named button.
        showFullDialog(null, text, positiveButtonText, null, listener)
    }

    fun showHtml(t: String?, m: String, e1: String?, e2: String?, listener: (Int) -> Unit)  {
        App.runOnActivity(HtmlTwoButtonDialog(t, m, e1, e2, listener))
    }

    fun showConfirmWithTitle(title: String, text: String, listener: (Int) -> Unit)  {
        showFullDialog(title, text, App.getString2(R.string.确定), App.getString2(R.string.取消), listener)
    }

    fun showConfirmDialog(text: String, listener: (Int) -> Unit)  {
        showFullDialog(null, text, App.getString2(R.string.确定), App.getString2(R.string.取消), listener)
    }

    fun confirmResource(msg: Int, listener: (Int) -> Unit)  {
        // msg is a string resource id, resolved through the app context before the dialog is
        // built.
        val msg2 = App.getContext().getString(msg)
        showFullDialog(null, msg2, App.getString2(R.string.确定), App.getString2(R.string.取消), listener)
    }

    fun showBatchSelect(title: String, list: List<ListItem>,
                        defaultCheckedItem: Int, defaultCheckedCategory: Int,
                        btn0Name: String, btn1Name: String,
                        listener: (List<ListItem>) -> Unit)  {
        App.runOnActivity(ListBatchSelectEditer(defaultCheckedItem, defaultCheckedCategory, list, title, btn0Name, btn1Name, listener))
    }

    // Names the callers use for the jobs above.

    /** A short toast; blank text shows nothing. */
    fun toast(text: String?) = App.echo(text)

    /** Text starting with "echo:" is only toasted (without the prefix); any other text opens a message dialog. */
    fun showText(text: String) {
        // substring(5) removes exactly the five characters of "echo:", so "echo:Saved" toasts
        // "Saved".
        if (text.startsWith("echo:")) App.echo(text.substring(5)) else showMessage(text)
    }

    /** Success is toasted (a null message as 成功); a failure shows its message in a dialog. */
    fun showResult(msg: String?, success: Boolean) {
        // A failure with a null message still opens a dialog, with empty text.
        if (success) App.echo(msg ?: App.getString2(R.string.成功)) else showMessage(msg ?: "")
    }

    fun text(title: String?, text: String, positiveButtonName: String?, negativeButtonName: String?, listener: (Int) -> Unit) =
        showFullDialog(title, text, positiveButtonName, negativeButtonName, listener)

    fun confirm(text: String, listener: (Int) -> Unit) = showConfirmDialog(text, listener)

    /**
     * Uses the 删除确认 resource with the 确定 and 取消 buttons through confirmResource.
     */
    fun showDeleteConfirm(listener: (Int) -> Unit) = confirmResource(R.string.删除确认, listener)

    // Choice popups at a point: listener gets the index of the chosen string.
    fun showMenu(x: Float, y: Float, listener: (Int) -> Unit, vararg items: String) = showChoiceStrings(x, y, listener, *items)

    fun showMenu(x: Float, y: Float, items: List<String>, listener: (Int) -> Unit) = showChoiceList(x, y, items, listener)

    fun showListMenu(x: Float, y: Float, listener: (Int) -> Unit, vararg items: String) = showChoiceStrings(x, y, listener, *items)

    fun showListMenu(x: Float, y: Float, items: List<String>, listener: (Int) -> Unit) = showChoiceList(x, y, items, listener)

    /**
     * Without its own JVM name, this overload and the List<String> one erase to the same signature
     * and would clash.
     */
    @JvmName("showListMenuItems")
    fun showListMenu(x: Float, y: Float, items: List<ListItem>, listener: (Int) -> Unit) = showSingleChoice(x, y, items, listener)

    fun showListMenu(view: View, listener: (Int) -> Unit, vararg items: String) = showViewChoice(view, listener, *items)

    fun listMenu(x: Float, y: Float, listener: (Int) -> Unit, vararg items: String) = showChoiceStrings(x, y, listener, *items)

    fun listMenu(x: Float, y: Float, items: List<ListItem>, listener: (Int) -> Unit) = showSingleChoice(x, y, items, listener)

    fun menu(x: Float, y: Float, listener: (Int) -> Unit, vararg items: String) = showChoiceStrings(x, y, listener, *items)

    fun showRadioMiniStrings(x: Float, y: Float, listener: (Int) -> Unit, vararg items: String) = showChoiceStrings(x, y, listener, *items)

    fun showRadioMiniAt(view: View, listener: (Int) -> Unit, vararg items: String) = showViewChoice(view, listener, *items)

    /** A titled list dialog without a position; listener gets the index of the chosen string. */
    fun showItem(items: List<String>, listener: (Int) -> Unit) {
        // ListDialogInit receives an empty title string, and each string is mapped to a ListItem
        // in order.
        App.runOnActivity(ListDialogInit("", items.map { ListItem(it) }, listener))
    }

    // Text input.
    fun input(title: String?, hint: String?, defaultText: String?, listener: (String) -> Unit) =
        showInputWithText(title, hint, defaultText ?: "", listener)

    /**
     * Without a defaultText argument the field starts empty.
     */
    fun input(title: String?, hint: String?, listener: (String) -> Unit) = showInputWithText(title, hint, "", listener)

    /**
     * The title also becomes the message, through inputDialog.
     */
    fun input(title: String, listener: (String) -> Unit) = inputDialog(title, listener)

    /**
     * Takes the same slots, in the same order, as showInputThree.
     */
    fun input(title: String?, msg: String?, e0: String?, t0: String?, t1: String?, t2: String?, t3: String?, t4: String?, t5: String?,
              inputType: Int, listener: (String, String, String) -> Unit) =
        showInputThree(title, msg, e0, t0, t1, t2, t3, t4, t5, inputType, listener)

    fun showInputDialog(title: String?, hint: String?, defaultText: String?, listener: (String) -> Unit) =
        input(title, hint, defaultText, listener)

    /** Two fields, but only the first field's text reaches listener. */
    fun inputMulti(title: String?, message: String?, emptyMessage: String?, defaultText: String?, secondText: String?,
                   positiveButtonName: String?, negativeButtonName: String?, listener: (String) -> Unit) =
        showInputDefault(title, message, emptyMessage, defaultText, secondText, positiveButtonName, negativeButtonName, InputFirstAction(listener))

    /**
     * doubleInput and inputSelect make the same call, and both hand both texts to listener.
     */
    fun doubleInput(title: String?, message: String?, emptyMessage: String?, defaultText: String?, secondText: String?,
                    positiveButtonName: String?, negativeButtonName: String?, listener: (String, String) -> Unit) =
        showInputDefault(title, message, emptyMessage, defaultText, secondText, positiveButtonName, negativeButtonName, listener)

    fun inputSelect(title: String?, message: String?, emptyMessage: String?, defaultText: String?, secondText: String?,
                    positiveButtonName: String?, negativeButtonName: String?, listener: (String, String) -> Unit) =
        showInputDefault(title, message, emptyMessage, defaultText, secondText, positiveButtonName, negativeButtonName, listener)

    /**
     * Reorders the arguments for showNumberInputValue, which takes the listener before the
     * message.
     */
    fun showInputNum(title: String, message: String, value: String, listener: (String) -> Unit) =
        showNumberInputValue(title, listener, message, value)

    /** Edits the text of a TextView (any other view starts empty); listener gets the new text. */
    fun showEditView(view: View, listener: (String) -> Unit) =
        showInputWithText(null, null, (view as? TextView)?.text?.toString() ?: "", listener)

    /** Asks for a title (hint, prefilled with title) and whether to save the page as one file. */
    fun showSaveWebPage(hint: String?, title: String?, listener: (String, String, Boolean) -> Unit) =
        showInputWithCheck(App.getString2(R.string.保存网页), hint, null, title, null, null, null, App.getString2(R.string.添加到首页), listener)

    /** Four fields (hints h0-h3, texts t0-t3); listener gets the four texts. */
    fun showEditDialog(title: String, h0: String?, h1: String?, h2: String?, h3: String?, t0: String?, t1: String?, t2: String?, t3: String?,
                       bt0: String?, bt1: String?, inputType: Int, listener: (String, String, String, String) -> Unit) {
        // PutDialogInit receives hints and texts interleaved (h0, t0, inputType, h1, t1, and so
        // on) with null in the second slot, so keep this order if either signature changes.
        App.runOnActivity(PutDialogInit(title, null, h0, t0, inputType, h1, t1, h2, t2, h3, t3, bt0, bt1, listener))
    }

    /** The bookmark dialog: three fields, a folder row and "add to home" (0 hides it, 1 checked, else unchecked). */
    fun showEditDialog(title: String?, h0: String?, h1: String?, h2: String?, t0: String?, t1: String?, t2: String?,
                       catalog: Int, catalogName: String, bt0: String?, bt1: String?, add2Home: Int,
                       catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
                       listener: (String, String, String, Int, String, Boolean) -> Unit) {
        // Builds CatalogInputDialogInit with exactly the arguments that input_catalog uses.
        App.runOnActivity(CatalogInputDialogInit(title, h0, t0, h1, t1, h2, t2, catalog, catalogName, bt0, bt1, add2Home, catalogButtonClickListener, listener))
    }

    fun input_catalog(title: String?, h0: String?, t0: String?, h1: String?, t1: String?, h2: String?, t2: String?,
                      catalog: Int, catalogName: String, bt0: String?, bt1: String?, add2Home: Int,
                      catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
                      listener: (String, String, String, Int, String, Boolean) -> Unit) {
        App.runOnActivity(CatalogInputDialogInit(title, h0, t0, h1, t1, h2, t2, catalog, catalogName, bt0, bt1, add2Home, catalogButtonClickListener, listener))
    }

    /** Name and icon fields with the folder row. */
    fun showBookmarkDialog(title: String?, h0: String?, h1: String?, t0: String?, catalogName: String, bt0: String?, bt1: String?, add2Home: Int,
                           catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
                           listener: (String, String, String, Int, String, Boolean) -> Unit) {
        // Passes fixed values: an empty second text, null for the third hint and text, and 0 for
        // catalog.
        App.runOnActivity(CatalogInputDialogInit(title, h0, t0, h1, "", null, null, 0, catalogName, bt0, bt1, add2Home, catalogButtonClickListener, listener))
    }

    /**
     * A name field and a type field; clicking the type field calls onSelect with it (to pick a
     * type). listener gets the name and the type.
     */
    fun inputTwo(title: String?, h0: String?, h1: String?, t0: String?, t1: String?, onSelect: (TextView) -> Unit, listener: (String, String) -> Unit) {
        // Every button dismisses the dialog, but only button 0 reaches listener, so the other
        // button just closes it.
        showInputAndSelect(title, h0, h1, t0, t1, onSelect, null, null) { which, d, s1, s2 ->
            d.dismiss()
            if (which == 0) listener(s1, s2)
        }
    }

    /** Like inputTwo, titled 参数; listener gets the button (0 bt0, 1 cancel, 2 bt1), the dialog and the two texts. */
    fun showInputAndSelect(t0: String?, t1: String?, onSelect: (View) -> Unit, bt0: String?, bt1: String?,
                           listener: (Int, Dialog, String, String) -> Unit) =
        showInputAndSelect("参数", "名称", "数据类型", t0, t1, onSelect, bt0, bt1, listener)

    /**
     * onSelect is typed (TextView) -> Unit; the public overload's (View) -> Unit fits it because a
     * function that accepts any View also accepts a TextView.
     */
    private fun showInputAndSelect(title: String?, h0: String?, h1: String?, t0: String?, t1: String?, onSelect: (TextView) -> Unit,
                                   bt0: String?, bt1: String?, listener: (Int, Dialog, String, String) -> Unit) {
        // The lambda's argument is the context used to inflate the layout and to read the default
        // button strings.
        App.runOnActivity {
            val v = View.inflate(it, R.layout.diautils_input, null)
            v.findViewById<TextView>(R.id.title).text = title
            setupInputField(v.findViewById(R.id.ft0), h0, t0, InputType.TYPE_CLASS_TEXT)
            setupInputField(v.findViewById(R.id.ft1), h1, t1, InputType.TYPE_CLASS_TEXT)
            // Only the first two fields are used; the other two fields and the checkbox of the
            // diautils_input layout are hidden.
            v.findViewById<View>(R.id.ft2).visibility = View.GONE
            v.findViewById<View>(R.id.ft3).visibility = View.GONE
            v.findViewById<View>(R.id.check).visibility = View.GONE
            val td0 = v.findViewById<TextView>(R.id.td0)
            val td1 = v.findViewById<TextView>(R.id.td1)
            // The type is picked, not typed.
            td1.isFocusable = false
            // onSelect receives td1 itself, so whatever it writes there is what the buttons later
            // read.
            td1.setOnClickListener { onSelect(td1) }
            val b0 = v.findViewById<TextView>(R.id.btn0)
            val b1 = v.findViewById<TextView>(R.id.btn1)
            b0.text = bt0 ?: it.getString(R.string.确定)
            b1.text = bt1 ?: it.getString(R.string.取消)
            // The button listeners are attached inside showView's action because they need the
            // Dialog. The texts are read at click time, so a type picked through onSelect is
            // included.
            showView(v) { d, _ ->
                b0.setOnClickListener { listener(0, d, td0.text.toString(), td1.text.toString()) }
                // Without bt1 the second button cancels (1); with it, it is that action (2).
                b1.setOnClickListener { listener(if (bt1 == null) 1 else 2, d, td0.text.toString(), td1.text.toString()) }
            }
        }
    }
}
