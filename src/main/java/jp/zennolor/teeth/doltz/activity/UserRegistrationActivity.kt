/*
 * Collects a nickname, a birth year and month, and one of four options held in sex, and enables
 * the next button only when all three are set. onCreate wires the views and fills them from values
 * saved earlier in PreferenceStore. It also hooks the text watcher, the picker's dismiss listener
 * and the option clicks to updateNextButton, which onResume calls as well. hasNickname and sex are
 * the state these handlers share, while the birth date is read from the picker on each check. The
 * back button is hidden while registration is still pending.
 */
package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import app.input.NameInputFilter

import com.panasonic.oraldoltz.R

import analytics.AnalyticsTracker

import base.BaseActivity

import app.listeners.ActivityClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.UserRegistrationEditorListener

import java.util.regex.Pattern

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget
import h7.DismissListener

import profile.UserProfileKey

import preference.PreferenceStore

class UserRegistrationActivity : BaseActivity(), View.OnClickListener {
    /**
     * True only when the nickname holds something other than ASCII or full-width spaces; the text
     * watcher keeps it current.
     */
    private var hasNickname = false
    /**
     * 0 means no option chosen, and 1 to 4 match usedProductBox1 to usedProductBox4. Any other
     * saved value is kept but checks no box.
     */
    @JvmField
    var sex = 0
    lateinit var nicknameEditText: EditText
    private lateinit var btnNext: Button
    /**
     * The four boxes act as one radio group: onClick and the restore in onCreate check exactly one
     * box and clear the rest.
     */
    private var usedProductBox1: CheckBox? = null
    private var usedProductBox2: CheckBox? = null
    private var usedProductBox3: CheckBox? = null
    private var usedProductBox4: CheckBox? = null
    lateinit var birthPicker: StringPickerWidget

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_registration_setting)

        birthPicker = findViewById(R.id.string_picker)
        // Re-evaluates the button when the picker closes, since a new date can complete the form.
        birthPicker.dismissListener = DismissListener {
            updateNextButton() }

        lifecycle.addObserver(birthPicker)

        btnNext = findViewById(R.id.user_register_next)
        // Starts disabled; only updateNextButton turns it on.
        btnNext.isEnabled = false
        btnNext.setOnClickListener(ActivityClickListener(this, 10))
        nicknameEditText = findViewById(R.id.nickname_edittext)
        nicknameEditText.inputType = InputType.TYPE_CLASS_TEXT
        // Caps the nickname at 8 characters. Filters run in array order, so NameInputFilter sees
        // text that is already capped.
        val lengthFilter = InputFilter.LengthFilter(8)
        val nameInputFilter = NameInputFilter()
        nicknameEditText.filters = arrayOf(lengthFilter, nameInputFilter)
        nicknameEditText.setOnEditorActionListener(UserRegistrationEditorListener(this))
        nicknameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                hasNickname = nicknameEditText.text.isNotEmpty()
                val nickname = nicknameEditText.text.toString()
                val spaceTrimedName = Pattern.compile(" ").matcher(nickname).replaceAll("")
                val spaceTrimedName2= Pattern.compile("　").matcher(spaceTrimedName).replaceAll("")
                if (spaceTrimedName2.isEmpty()) {
                    hasNickname = false
                }
                updateNextButton()
            }
        })
        usedProductBox1= findViewById(R.id.btnUsedProduct1)
        usedProductBox1?.setOnClickListener(this)
        usedProductBox2 = findViewById(R.id.btnUsedProduct2)
        usedProductBox2?.setOnClickListener(this)
        usedProductBox3 = findViewById(R.id.btnUsedProduct3)
        usedProductBox3?.setOnClickListener(this)
        usedProductBox4 = findViewById(R.id.btnUsedProduct4)
        usedProductBox4?.setOnClickListener(this)
        // Logged each time this screen is created.
        AnalyticsTracker.getInstance(applicationContext).logEvent("TRANS_USER_INSTRATION_REGIST", "")
        // ヘッダ部を設定する
        val initializeQuestionHeader : HeaderWidget =findViewById(R.id.initialize_question_header)
        val backBtn = initializeQuestionHeader.findViewById<ImageView>(R.id.btn_back)
        backBtn.setOnClickListener(ActivityNavigationClickListener(this, 5))

        when(PreferenceStore.isUserRegistrationPending(this)){
            true -> backBtn.visibility = View.INVISIBLE
            false -> backBtn.visibility = View.VISIBLE
        }

        // 現在設定されている情報をを表示します
        val nickname = PreferenceStore.getString(this, UserProfileKey.USER_PROFILE_NICKNAME)
        // A blank saved nickname leaves the field empty. setText fires the watcher added above,
        // which sets hasNickname.
        if(!nickname.isBlank()) {
            nicknameEditText.setText(nickname)
        }
        val birthDateValue: Int = PreferenceStore.getInt(this, UserProfileKey.USER_PROFILE_BIRTH_DATE)
        // -1 means no saved date. The value packs the date as year*100+month: 199005 gives year
        // 1990 and month 5, and a month of 0, as in 199000, shows "--".
        if(birthDateValue != -1){
            val year = birthDateValue/100
            val month = birthDateValue%100

            birthPicker.values = (
                StringPickerWidget.PickerValue(
                    year = (if(year ==0) "--" else year.toString())!!,
                    month = (if(month ==0) "--" else month.toString())!!
                )
            )
        }

        val sexValue =  PreferenceStore.getInt(this, UserProfileKey.USER_PROFILE_SEX)
        // -1 means no saved option; the checks below are the same ones onClick makes.
        if(sexValue != -1){
            sex = sexValue
            when(sex){
                1->{
                    usedProductBox1?.isChecked = true
                    usedProductBox2?.isChecked = false
                    usedProductBox3?.isChecked = false
                    usedProductBox4?.isChecked = false
                }
                2->{
                    usedProductBox1?.isChecked = false
                    usedProductBox2?.isChecked = true
                    usedProductBox3?.isChecked = false
                    usedProductBox4?.isChecked = false
                }
                3->{
                    usedProductBox1?.isChecked = false
                    usedProductBox2?.isChecked = false
                    usedProductBox3?.isChecked = true
                    usedProductBox4?.isChecked = false
                }
                4->{
                    usedProductBox1?.isChecked = false
                    usedProductBox2?.isChecked = false
                    usedProductBox3?.isChecked = false
                    usedProductBox4?.isChecked = true
                }
            }
        }
    }

    /**
     * Disables the button when the nickname or either date part is missing. Only null counts as
     * missing, so a "--" value passes. With nickname and date present but sex still 0, it returns
     * without touching the button, which keeps its earlier state.
     */
    fun updateNextButton() {
        if (hasNickname) {
            val values = birthPicker.values
            if (values.year != null && values.month != null) {
                // 性別が未選択の間はボタンの状態を変えない
                if (sex != 0) {
                    btnNext.isEnabled = true
                }
                return
            }
        }
        btnNext.isEnabled = false
    }

    /**
     * Closes the screen whether or not registration is pending, even though the header back button
     * may be hidden.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Clicks from any view other than the four boxes are ignored and do not re-evaluate the
     * button.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.btnUsedProduct1) {
            sex =1
            usedProductBox1?.isChecked = true
            usedProductBox2?.isChecked = false
            usedProductBox3?.isChecked = false
            usedProductBox4?.isChecked = false
        } else if (view?.id == R.id.btnUsedProduct2) {
            sex =2
            usedProductBox1?.isChecked = false
            usedProductBox2?.isChecked = true
            usedProductBox3?.isChecked = false
            usedProductBox4?.isChecked = false
        } else if (view?.id == R.id.btnUsedProduct3) {
            sex =3
            usedProductBox1?.isChecked = false
            usedProductBox2?.isChecked = false
            usedProductBox3?.isChecked = true
            usedProductBox4?.isChecked = false
        } else if (view?.id == R.id.btnUsedProduct4) {
            sex =4
            usedProductBox1?.isChecked = false
            usedProductBox2?.isChecked = false
            usedProductBox3?.isChecked = false
            usedProductBox4?.isChecked = true
        } else {
            return
        }
        updateNextButton()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the button on each resume, after onCreate has restored the saved values.
        updateNextButton()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
