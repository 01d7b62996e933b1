/*
 * A ConstraintLayout that shows one or two tappable fields and, on a tap, opens an AlertDialog
 * holding a NumberPicker over a list of strings. The mode is read from an XML attribute in init,
 * and it picks the layout, the lists and the click listeners: year and month fields for BIRTH and
 * USED, or a single trouble field for WORST_TROUBLE. The chosen positions live in the index fields
 * and the selected flags. The values getter turns them back into strings, and the setter looks
 * strings up to get positions. Because the widget is a LifecycleObserver, onActivityStop closes an
 * open dialog only once the widget is registered with a Lifecycle.
 */
package jp.zennolor.teeth.doltz.activity.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.listeners.ActivityClickListener2
import app.listeners.DialogDismissDispatcher
import app.listeners.MultiActionClickListener
import com.panasonic.oraldoltz.R
import h7.DismissListener
import h7.PickerButtonListener
import h7.PickerConfirmListener
import h7.PickerValueListener
import java.util.ArrayList
import java.util.Calendar

/**
 * 文字列用のNumberPicker
 */
class StringPickerWidget@JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs, 0) , LifecycleObserver {

    /**
     * The numbers match the integer read from attribute index 1 in init.
     */
    enum class PickerMode(val value: Int) {
        BIRTH(0),
        USED(1),
        WORST_TROUBLE(2),
    }

    /**
     * BIRTH and USED use year and month, and WORST_TROUBLE uses worstTrouble and troubleIndex; the
     * values getter never fills troubleIndex, and the setter reads troubleIndex rather than
     * worstTrouble.
     */
    data class PickerValue(
        val year: String? = null,
        val month: String? = null,
        val worstTrouble: String? = null,
        val troubleIndex: Int? = null,
    ) {
        /**
         * Prints all four fields, for example "Value(year=2000, month=null, worstTrouble=null,
         * troubleIndex=null)".
         */
        override fun toString(): String {
            val output = StringBuilder().append("Value(")
            output.append("year=").append(year)
            output.append(", month=").append(month)
            output.append(", worstTrouble=").append(worstTrouble)
            output.append(", troubleIndex=").append(troubleIndex)
            output.append(")")
            return output.toString()
        }
    }

    // ピッカーの種類（未設定時はBIRTH）
    @JvmField val mode: PickerMode

    // 未選択項目を含める場合はtrue
    private val includeDefault: Boolean

    // 選択肢リストと表示テキスト
    lateinit var yearList: ArrayList<String>
    /**
     * yearList and monthList are assigned only in BIRTH and USED mode, so reading them in
     * WORST_TROUBLE mode throws UninitializedPropertyAccessException.
     */
    lateinit var monthList: ArrayList<String>
    /**
     * Starts empty and is filled from outside; showPickerDialog opens nothing while it is empty.
     */
    var troubleList: List<String> = ArrayList()
    /**
     * Only the text views of the current mode are assigned in init.
     */
    lateinit var yearText: TextView
    lateinit var monthText: TextView
    lateinit var troubleText: TextView

    // 背景View
    private lateinit var yearBackground: View
    /**
     * Only the backgrounds of the current mode are assigned; the pickerEnabled setter touches only
     * those.
     */
    private lateinit var monthBackground: View
    private lateinit var troubleBackground: View

    // インデックス
    @JvmField var yearIndex = DEFAULT_INDEX
    /**
     * These are positions in the lists; when includeDefault is true, position 0 is the default
     * label.
     */
    @JvmField var monthIndex = DEFAULT_INDEX
    var troubleIndex = DEFAULT_INDEX

    /**
     * Holds the last dialog shown so that onActivityStop can dismiss it.
     */
    @JvmField var dialog: AlertDialog? = null

    /** リスナー */
    var dismissListener: DismissListener? = null

    /**
     * When a flag is false the values getter returns null for that item, whatever its index is.
     */
    @JvmField var yearSelected = false
    @JvmField var monthSelected = false
    @JvmField var troubleSelected = false
    /**
     * The setter enables or disables the backgrounds of the current mode before storing the value,
     * so it relies on init having assigned them.
     */
    var pickerEnabled = true
        set(value) {
            when(mode) {
                PickerMode.BIRTH, PickerMode.USED -> {
                    yearBackground.isEnabled = value
                    monthBackground.isEnabled = value
                }
                PickerMode.WORST_TROUBLE -> {
                    troubleBackground.isEnabled = value
                }
            }
            field = value
        }

    /**
     * The attributes are read first because buildYearList and buildMonthList branch on mode and
     * includeDefault.
     */
    init {
        // アトリビュートの取得ができたら各種設定を取得
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StringPickerWidget)
        try {
            // Any unknown number falls back to BIRTH, for example 7 gives BIRTH.
            mode = when(ta.getInt(1, 0)) {
                0 -> PickerMode.BIRTH
                1 -> PickerMode.USED
                2 -> PickerMode.WORST_TROUBLE
                else -> PickerMode.BIRTH
            }
            // When the attribute is absent, includeDefault is true, so the lists start with the
            // default label.
            includeDefault = ta.getBoolean(0, true)
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            ta.recycle()
        }
        when(mode) {
            PickerMode.BIRTH -> {
                // リスト設定初期化
                yearList = buildYearList() as ArrayList<String>
                monthList = buildMonthList() as ArrayList<String>
                // レイアウトを指定する。
                val inflater = LayoutInflater.from(getContext())
                // Inflating with this as root attaches the layout to the widget, and the returned
                // view is the widget itself.
                val view = inflater.inflate(R.layout.layout_string_picker_widget_year_and_month, this)
                //イベント処理バインド
                view.findViewById<View>(R.id.background_year).apply {
                    // The tag "year" is what showPickerDialog checks to choose the year list over
                    // the month list.
                    tag = "year"
                    setOnClickListener(PickerConfirmListener(this@StringPickerWidget, 0))
                    yearBackground = this
                }
                //表示テキストを取得してヒントを設定
                yearText = view.findViewById(R.id.text_year)
                yearText.hint = context.getString(R.string.birth_picker_year)
                view.findViewById<View>(R.id.background_month). apply {
                    tag = "month"
                    setOnClickListener(ActivityClickListener2(this@StringPickerWidget, 9))
                    monthBackground = this
                }
                //表示テキストを取得してヒントを設定
                monthText = view.findViewById(R.id.text_month)
                monthText.hint = context.getString(R.string.birth_picker_month)
            }
            PickerMode.USED -> {
                // リスト設定初期化
                yearList = buildYearList() as ArrayList<String>
                monthList = buildMonthList() as ArrayList<String>
                // レイアウトを指定する。
                val inflater = LayoutInflater.from(getContext())
                val view = inflater.inflate(R.layout.layout_string_picker_widget_year_and_month, this)
                //イベント処理バインド
                view.findViewById<View>(R.id.background_year). apply {
                    tag = "year"
                    setOnClickListener(MultiActionClickListener(this@StringPickerWidget, 5))
                    yearBackground = this
                }
                //表示テキストを取得してヒントを設定
                yearText = view.findViewById(R.id.text_year)
                yearText.hint = context.getString(R.string.used_picker_year)
                view.findViewById<View>(R.id.background_month). apply {
                    tag = "month"
                    setOnClickListener(PickerConfirmListener(this@StringPickerWidget,  1))
                    monthBackground = this
                }
                //表示テキストを取得してヒントを設定
                monthText = view.findViewById(R.id.text_month)
                monthText.hint = context.getString(R.string.used_picker_month)
            }
            PickerMode.WORST_TROUBLE -> {
                // レイアウトを指定する。
                val inflater = LayoutInflater.from(getContext())
                val view = inflater.inflate(R.layout.layout_string_picker_widget_worst_trouble, this)
                //イベント処理バインド
                view.findViewById<View>(R.id.background). apply {
                    // This tag is the enum value rather than a string; the WORST_TROUBLE branch of
                    // showPickerDialog never reads it.
                    tag = PickerMode.WORST_TROUBLE
                    setOnClickListener(PickerButtonListener(this@StringPickerWidget, 0))
                    troubleBackground = this
                }
                //表示テキストを取得してヒントを設定
                troubleText = view.findViewById(R.id.text)
                troubleText.hint = context.getString(R.string.troubles_picker_hint)
            }
        }
    }

    // OnClickListener
    fun showPickerDialog(view: View) {
        // 各ボタン群と各ピッカーを作成・編集する。
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker_initializelayout, this, false)
        // 各種データ読み込み
        val titleView = dialogView.findViewById<TextView>(R.id.string_picker_title)
        val unitView = dialogView.findViewById<TextView>(R.id.string_picker_unit)
        val yes = dialogView.findViewById<Button>(R.id.btn_yes)
        val no = dialogView.findViewById<Button>(R.id.btn_no)
        val detailsPicker = dialogView.findViewById<NumberPicker>(R.id.number_picker)
        // クリックリスナー
        yes.setOnClickListener(PickerValueListener(this, view, detailsPicker))
        no.setOnClickListener(PickerButtonListener(this, 1))
        // 各ピッカーに表示値を設定する。
        when (mode) {
            PickerMode.BIRTH -> {
                // Any tag other than "year" is treated as the month field.
                if (view.tag != "year") {
                    // 月
                    titleView.text = context.getString(R.string.birth_picker_month_title)
                    unitView.text = context.getString(R.string.birth_picker_month)
                    detailsPicker.displayedValues = monthList.toTypedArray()
                    detailsPicker.maxValue = monthList.size - 1
                    detailsPicker.minValue = 0
                    // The picker opens on the stored index; in BIRTH mode with includeDefault,
                    // monthList has 13 entries, so index 0 is the default label and index 12 is
                    // "12".
                    detailsPicker.value = monthIndex
                } else {
                    // 年
                    titleView.text = context.getString(R.string.birth_picker_year_title)
                    unitView.text = context.getString(R.string.birth_picker_year)
                    detailsPicker.displayedValues = yearList.toTypedArray()
                    detailsPicker.maxValue = yearList.size - 1
                    detailsPicker.minValue = 0
                    detailsPicker.value = yearIndex
                }
            }
            PickerMode.USED -> {
                if (view.tag != "year") {
                    // 月
                    titleView.text = context.getString(R.string.used_picker_month_title)
                    unitView.text = context.getString(R.string.used_picker_month)
                    detailsPicker.displayedValues = monthList.toTypedArray()
                    detailsPicker.maxValue = monthList.size - 1
                    detailsPicker.minValue = 0
                    detailsPicker.value = monthIndex
                } else {
                    // 年
                    titleView.text = context.getString(R.string.used_picker_year_title)
                    unitView.text = context.getString(R.string.used_picker_year)
                    detailsPicker.displayedValues = yearList.toTypedArray()
                    detailsPicker.maxValue = yearList.size - 1
                    detailsPicker.minValue = 0
                    detailsPicker.value = yearIndex
                }
            }
            PickerMode.WORST_TROUBLE -> {
                // Returning here skips building the dialog, so the dialog field keeps whatever it
                // held before.
                if (troubleList.isEmpty()) {
                    // 選択肢がなければ表示しない
                    return
                }
                // 一番酷いトラブルのタイトル
                titleView.text = context.getString(R.string.troubles_picker_title)
                unitView.visibility = View.GONE
                detailsPicker.displayedValues = troubleList.toTypedArray()
                detailsPicker.maxValue = troubleList.size - 1
                detailsPicker.minValue = 0
                // troubleIndex must lie within 0..troubleList.size-1, or the picker is handed a
                // value outside its range.
                detailsPicker.value = troubleIndex
            }
        }
        // アラートを生成する。
        val builder = AlertDialog.Builder(context)
        builder.apply {
            setView(dialogView)
            // Installed before create so the dismiss callback is attached to the dialog that is
            // built.
            setOnDismissListener(DialogDismissDispatcher(this@StringPickerWidget, 5))
        }
        // ダイアログ表示
        dialog = builder.create().apply {
            show()
        }
    }

    /**
     * 表示されている年、月
     */
    var values: PickerValue
        /**
         * The getter builds a PickerValue from the indices and flags; in WORST_TROUBLE mode the
         * isNotEmpty check keeps an empty list from being indexed.
         */
        @SuppressLint("SetTextI18n")
        get() {
            return when(mode) {
                // Arguments fill year and month by position, so worstTrouble and troubleIndex stay
                // null.
                PickerMode.BIRTH, PickerMode.USED -> PickerValue(
                    if (yearSelected) {
                        yearList[yearIndex]
                    } else null,
                    if (monthSelected) {
                        monthList[monthIndex]
                    } else null,
                )
                PickerMode.WORST_TROUBLE -> PickerValue(
                    worstTrouble = if (troubleList.isNotEmpty() && troubleSelected) {
                        troubleList[troubleIndex]
                    } else {
                        null
                    }
                )
            }
        }
        @SuppressLint("SetTextI18n")
        set(value) {
            when(mode) {
                PickerMode.BIRTH -> {
                    // 設定されたnumberからインデックスを逆引き
                    val yearIdx = yearList.indexOf(value.year)
                    if (yearIdx != -1) {
                        yearIndex = yearIdx
                        val year = yearList[yearIndex] + context.getString(R.string.birth_picker_year)
                        yearText.text = year
                        yearSelected = true
                    }
                    val monthIdx = monthList.indexOf(value.month)
                    if (monthIdx != -1) {
                        monthIndex = monthIdx
                        val month = monthList[monthIndex] + context.getString(R.string.birth_picker_month)
                        monthText.text = month
                        monthSelected = true
                    }
                }
                PickerMode.USED -> {
                    // 設定されたnumberからインデックスを逆引き
                    val yearIdx = yearList.indexOf(value.year)
                    if (yearIdx != -1) {
                        yearIndex = yearIdx
                        val year = yearList[yearIndex] + context.getString(R.string.used_picker_year)
                        yearText.text = year
                        yearSelected = true
                    }
                    val monthIdx = monthList.indexOf(value.month)
                    if (monthIdx != -1) {
                        monthIndex = monthIdx
                        val month = monthList[monthIndex] + context.getString(R.string.used_picker_month)
                        monthText.text = month
                        monthSelected = true
                    }
                }
                PickerMode.WORST_TROUBLE -> {
                    // The index is used as given and worstTrouble is ignored; the text shown is
                    // the list entry at that index.
                    if (value.troubleIndex != null && value.troubleIndex != -1) {
                        troubleIndex = value.troubleIndex
                        troubleText.text = troubleList[troubleIndex]
                        troubleSelected = true
                    }
                }
            }
        }


    /**
     * 表示値を初期化
     */
    @SuppressLint("SetTextI18n")
    fun resetValues() {
        // BIRTH mode leaves everything untouched. USED mode selects index 1, which is "0" when
        // includeDefault is true and "1" otherwise. WORST_TROUBLE clears the text and the flag.
        when (mode) {
            PickerMode.BIRTH -> {

            }
            PickerMode.USED -> {
                // Index 1 needs at least two entries; the USED lists hold 21 years and 12 months
                // before the default is added.
                yearText.text = yearList[1] + context.getString(R.string.used_picker_year)
                yearIndex = 1
                monthText.text = monthList[1] + context.getString(R.string.used_picker_month)
                monthIndex = 1
                yearSelected = true
                monthSelected = true
            }
            PickerMode.WORST_TROUBLE -> {
                troubleText.text = null
                troubleIndex = 0
                troubleSelected = false
            }
        }
    }

    /**
     * 月リスト（誕生月リスト・使用月数リスト）を構築
     */
    private fun buildMonthList(): List<String> {
        // BIRTH gives "1" to "12" and USED gives "0" to "11"; the default label then goes in
        // front, so index 0 is never a number when includeDefault is true.
        val resultList = ArrayList<String>()
        when(this.mode) {
            PickerMode.BIRTH -> {
                for (i in 1 until 13) {
                    resultList.add("%d".format(i))
                }
            }
            PickerMode.USED -> {
                for (i in 0 until 12) {
                    resultList.add("%d".format(i))
                }
            }
            PickerMode.WORST_TROUBLE -> {}
        }
        // Inserting at index 0 shifts every number by one, which is why index 1 is the first real
        // entry.
        if (includeDefault) resultList.add(0, context.getString(R.string.string_picker_default))
        return resultList
    }

    /**
     * 年リスト（誕生年リスト・使用年数リスト）を構築
     */
    private fun buildYearList(): List<String> {
        // BIRTH gives every year from 1900 through the current year, and USED gives "0" to "20",
        // which is 21 entries, or 22 with the default label.
        val resultList = ArrayList<String>()
        when(this.mode) {
            PickerMode.BIRTH -> {
                // The current year is read once, when the widget is built, so the list does not
                // grow later while the widget exists.
                for (i in 1900 .. Calendar.getInstance().get(Calendar.YEAR)) {
                    resultList.add("%d".format(i))
                }
            }
            PickerMode.USED -> {
                for (i in 0 until 21) {
                    resultList.add("%d".format(i))
                }
            }
            PickerMode.WORST_TROUBLE -> {}
        }
        if (includeDefault) resultList.add(0, context.getString(R.string.string_picker_default))
        return resultList
    }

    /**
     * アクティビティが停止したらダイアログを閉じる。
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        // The dialog is dismissed only if it is showing, and nothing happens when no dialog has
        // been created.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    companion object {
        /**
         * Index 0 is the default label when includeDefault is true and the first number otherwise.
         */
        const val DEFAULT_INDEX = 0
    }
}
