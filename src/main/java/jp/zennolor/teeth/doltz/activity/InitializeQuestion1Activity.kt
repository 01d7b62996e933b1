/*
 * Collects the first page of the initial questionnaire: which troubles apply, the worst of them,
 * how long the brush has been used, and whether the user sees a dentist. Eleven checkboxes feed
 * onCheckedChanged, which keeps the none box exclusive and rebuilds the worst-trouble picker from
 * the checked labels. Picker dismissals, radio changes and onResume all lead into
 * updateNextButtonState. onCreate restores earlier answers only after wiring the listeners, so
 * restoring runs the same handlers a tap would.
 */
package jp.zennolor.teeth.doltz.activity

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import app.listeners.ActivityClickListener
import base.BaseActivity
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget
import h7.DismissListener
import org.json.JSONArray
import preference.PreferenceStore
import profile.UserProfileKey

/**
 * 初期設定(問診1)
 */
class InitializeQuestion1Activity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    companion object {
        const val INITIAL_FLAG = 0
    }

    /** 問題選択肢のリスト */
    @JvmField
    val checkBoxes = ArrayList<CheckBox>()

    /** 悩みのチェック状態の初期値 */
    private val checkExceptions = Array(10) { false }

    /**「一番の悩み」Pickerのウィジット */
    lateinit var troublePickerWidget: StringPickerWidget

    /** 歯磨きを使い始めてからのピッカーのウィジット */
    lateinit var usedPickerWidget: StringPickerWidget

    /** 「次へ」ボタン */
    lateinit var nextButton: Button

    /** 「まだ使用していない」ボタン */
    lateinit var notUsedButton: Button

    /** 歯医者に行っているか */
    @JvmField
    var attendDentistAnswer = INITIAL_FLAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_initialize_question_setting1)

        // 「一番の悩み」ピッカー
        troublePickerWidget = findViewById(R.id.most_important_picker)
        // Each picker recalculates whether Next may be pressed when it closes, since a new choice
        // can satisfy or break the rules.
        troublePickerWidget.dismissListener = DismissListener {
            updateNextButtonState()
        }

        // 「使い始めてから」ピッカー
        usedPickerWidget = findViewById(R.id.used_string_picker)
        usedPickerWidget.dismissListener = DismissListener {
            updateNextButtonState()
        }

        // ライフサイクルへ登録
        lifecycle.addObserver(usedPickerWidget)
        lifecycle.addObserver(troublePickerWidget)

        // 「次へ」ボタン押下時のリスナー
        nextButton = findViewById(R.id.button_next)
        // ActivityClickListener case 5 saves the answers to the profile and opens the next question.
        nextButton.setOnClickListener(ActivityClickListener(this, 5))
        // Next starts disabled; onResume, which runs after onCreate, recalculates it once the
        // restored answers are in place.
        nextButton.isEnabled = false

        // 「まだ使用していない」ボタン押下時のリスナー
        notUsedButton = findViewById(R.id.buttonNotUsed)
        // This path sends only WORST_TROUBLE as -1 and the dentist status, with no picker or
        // checkbox extras, and it leaves this screen on the back stack.
        notUsedButton.setOnClickListener {
            // 次の画面へ
            val intent = Intent(this, InitializeQuestion2Activity::class.java).apply {
                // 問題も未選択値を渡す
                putExtra(InitializeQuestion2Activity.WORST_TROUBLE, -1)

                // 「歯医者に行った/行っていない」状態を渡す。
                putExtra(InitializeQuestion2Activity.ATTEND_DENTIST_STATUS, attendDentistAnswer)
            }

            startActivity(intent)
        }

        // 「歯医者に行っているか」のチェック項目
        findViewById<RadioGroup>(R.id.radio_group_question).setOnCheckedChangeListener { _, checkedId ->
            attendDentistAnswer = if (checkedId == R.id.radio_button_yes) 1 else 2
            // Any checked button other than yes maps to 2. The value 0 lasts only until an answer
            // is chosen or restored, and updateNextButtonState treats 0 as unanswered.
            updateNextButtonState()
        }

        //「悩み」の選択問題があるすべてのチェックボックス
        checkBoxes.add(findViewById(R.id.checkbox_none))
        // The order of these adds fixes each box's index. Index 0 is the exclusive none box, and
        // the same index selects the label in trouble_text_list, the entry in the saved JSON array
        // and the checkbox_N extra.
        checkBoxes.add(findViewById(R.id.checkbox_alignment))
        checkBoxes.add(findViewById(R.id.checkbox_disease))
        checkBoxes.add(findViewById(R.id.checkbox_pyorrhea))
        checkBoxes.add(findViewById(R.id.checkbox_caries))
        checkBoxes.add(findViewById(R.id.checkbox_pain))
        checkBoxes.add(findViewById(R.id.checkbox_down))
        checkBoxes.add(findViewById(R.id.checkbox_sensitive))
        checkBoxes.add(findViewById(R.id.checkbox_color))
        checkBoxes.add(findViewById(R.id.checkbox_breath))
        checkBoxes.add(findViewById(R.id.checkbox_wisdom))

        for ((index, checkBox) in checkBoxes.withIndex()) {
            checkBox.setOnCheckedChangeListener(this)
            // The tag holds the list index that onCheckedChanged reads back. Saved troubles are
            // restored later in onCreate and fire that listener, so every tag must be set first.
            checkBox.tag = index
        }

        // ヘッダーの戻るボタン押下時のリスナー
        val header = findViewById<HeaderWidget>(R.id.initialize_question_header)
        val backbutton = header.findViewById<ImageView>(R.id.btn_back)
        backbutton.setOnClickListener {
            onBackPressed()
        }

        // The period is stored as year × 100 + month, so 203 restores year 2 and month 3; -1 skips
        // restoring.
        val ds = PreferenceStore.getInt(this, UserProfileKey.USER_PROFILE_USE_PERIOD)
        if (ds != -1) {
            val year = ds / 100
            val month = ds % 100
            usedPickerWidget.values = (StringPickerWidget.PickerValue(
                year = String.format("%d", year),
                month = String.format("%d", month)))
        }

        val troub = PreferenceStore.getString(this, UserProfileKey.USER_PROFILE_TROUBLES)
        val worstIdx = PreferenceStore.getInt(this, UserProfileKey.USER_PROFILE_WORST_TROUBLE)
        var checkedIndex = - 1
        if (!troub.isBlank()) {
            // The saved array holds checkbox indices. Each check fires onCheckedChanged, which
            // rebuilds the picker list. checkedIndex is the worst trouble's position in the array;
            // for example, saved [1,4,7] with worst 4 gives 1. A malformed string throws
            // JSONException, and an index outside 0–10 throws.
            val arr = JSONArray(troub)
            val c = arr.length()
            for (i in 0 until c) {
                val idx = arr.getInt(i)
                checkBoxes[idx].isChecked = true
                if (idx == worstIdx) {
                    checkedIndex = i
                }
            }
        }

        // The picker is restored only when the saved worst trouble was among the restored
        // troubles.
        if (checkedIndex != - 1) {
            troublePickerWidget.values = (StringPickerWidget.PickerValue(
                troubleIndex = checkedIndex))
        }

        // 以前入力済みかどうか
        if (PreferenceStore.contains(this, UserProfileKey.USER_PROFILE_ATTEND_DENTIST)) {
            // ここまで来ると「ゼロ値」ではない
            if (PreferenceStore.getBoolean(this, UserProfileKey.USER_PROFILE_ATTEND_DENTIST)) {
                // Checking the button also fires the group listener, which sets the same value and
                // refreshes Next.
                findViewById<RadioButton>(R.id.radio_button_yes).isChecked = true
                attendDentistAnswer = 1
            } else {
                findViewById<RadioButton>(R.id.radio_button_no).isChecked = true
                attendDentistAnswer = 2
            }
        }

        val tracker = AnalyticsTracker.getInstance(applicationContext)
        // The event is logged every time onCreate runs, including when the activity is recreated.
        tracker.logEvent("TRANS_USER_INSTRATION_MONSHIN_1", "")
    }

    /** Opens the next question with this screen's answers as extras. */
    fun goToNextQuestion() {
        // 次の画面へ
        val intent = Intent(this, InitializeQuestion2Activity::class.java).apply {
            // 次の画面に「悩み」の選択状態とピッカーの選択状態を渡す。
            var worstTroublesIndex = -1
            // WORST_TROUBLE gets the lowest checked index (boxes 2 and 5 give 2), or -1 if none is
            // checked; the picker's own choice goes separately as PICKER_INDEX.
            for ((index, worstTroublesInput) in checkBoxes.withIndex()) {
                if (worstTroublesInput.isChecked) {
                    worstTroublesIndex = index
                    break
                }
            }

            // 「はみがきを使い始めてから」のピッカー部分の値を取得
            val usedPickerValues = usedPickerWidget.values
            val yearVal = usedPickerValues.year
            val monthVal = usedPickerValues.month


            putExtra(InitializeQuestion2Activity.PICKER_INDEX, troublePickerWidget.troubleIndex)
            putExtra(InitializeQuestion2Activity.WORST_TROUBLE, worstTroublesIndex)
            putExtra(InitializeQuestion2Activity.YEAR_VALUE, yearVal)
            putExtra(InitializeQuestion2Activity.MONTH_VALUE, monthVal)

            // 「歯医者に行った/行っていない」状態を渡す。
            putExtra(InitializeQuestion2Activity.ATTEND_DENTIST_STATUS, attendDentistAnswer)

            // One boolean extra per box, keyed checkbox_0 through checkbox_10 by list index.
            for ((index, enabled) in checkBoxes.map { it.isChecked }.withIndex()) {
                putExtra("checkbox_$index", enabled)
            }
        }

        startActivity(intent)
    }

    /**
     * Checking box 0 unchecks all the others, and checking any other box unchecks box 0; each such
     * uncheck calls this method again with isChecked false. A view without an Int tag makes the
     * cast throw.
     */
    override fun onCheckedChanged(checkBView: CompoundButton?, isChecked: Boolean) {
        val index = checkBView?.tag as Int
        if (index == 0 && isChecked) {
            for (checkBox in checkBoxes) {
                if (checkBox.tag == 0) {
                    continue
                }

                checkBox.isChecked = false
            }
        } else if (isChecked) {
            checkBoxes[0].isChecked = false
        }

        val selectedPeakTroubleList = ArrayList<String>()

        // The picker labels follow ascending checkbox index, not the order in which the boxes were
        // checked.
        for ((idx, box) in checkBoxes.withIndex()) {
            if (box.isChecked) {
                val array = resources.getStringArray(R.array.trouble_text_list)
                selectedPeakTroubleList.add(array[idx])
            }
        }

        val pickedPosition = troublePickerWidget.troubleIndex
        // previousChecked rebuilds the set of checked boxes from before this change by flipping
        // the current box. With 1, 3 and 5 checked and the picker on box 3 (position 1), checking
        // 2 moves box 3 to position 2, so the picker resets; checking 6 keeps it.
        val previousChecked = checkBoxes.indices.filter { if (it == index) !isChecked else checkBoxes[it].isChecked }
        val currentChecked = checkBoxes.indices.filter { checkBoxes[it].isChecked }
        val pickedBox = previousChecked.getOrNull(pickedPosition)
        troublePickerWidget.troubleList = selectedPeakTroubleList
        // The picker's selection is kept only when the chosen trouble stays at the same position
        // in the rebuilt list; otherwise it is reset.
        if (pickedBox == null || currentChecked.indexOf(pickedBox) != pickedPosition) {
            troublePickerWidget.resetValues()
        }

        // When none is checked it is the only label left, so the picker is fixed at position 0 and
        // locked. Unchecking a box leaves pickerEnabled as it was.
        if (index == 0 && isChecked) {
            troublePickerWidget.pickerEnabled = false
            troublePickerWidget.values = (StringPickerWidget.PickerValue(
                troubleIndex = 0))
        } else if (isChecked) {
            troublePickerWidget.pickerEnabled = true
        }

        updateNextButtonState()
    }

    override fun onResume() {
        super.onResume()

        // Recalculated on each resume, after onCreate's restores and after returning from the next
        // question.
        updateNextButtonState()
    }

    /**
     * Next is enabled only when a worst trouble is picked or none is checked, the usage picker has
     * both a year and a month, the dentist question is answered, and at least one box is checked.
     * For example, a restored period with no radio answer keeps it off.
     */
    fun updateNextButtonState() {
        if (troublePickerWidget.values.worstTrouble == null && checkBoxes[0].isChecked.not()) {
            nextButton.isEnabled = false
        } else {
            val isChecked = usedPickerWidget.values.let {
                it.year != null && it.month != null
            }

            if (isChecked.not() || attendDentistAnswer == 0) {
                nextButton.isEnabled = false
            } else {
                nextButton.isEnabled = checkBoxes.map {
                    it.isChecked
                }.any {
                    it
                }
            }
        }
    }
}
