/*
 * Supplies shared form-checking helpers for input screens: pattern checks for names, emails, phone
 * numbers and ZIP codes, checks on spinners and radio groups, and helpers that show errors. Each
 * error helper also clears the shared inputValid flag, so a screen can run several checks and then
 * read isInputValid once to see whether any failed. After every edit, the text watcher calls the
 * abstract validateTextFields with the id of the view it watches.
 */
package com.velderia.donotcall.fragment;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.donotcall.R;

import org.apache.commons.lang3.StringUtils;

abstract public class ValidationFragment extends Fragment {

    protected class ValidateTextFieldAfterTextChangedWatcher implements TextWatcher {
        private View mView;

        ValidateTextFieldAfterTextChangedWatcher(View view) {
            mView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateTextFields(mView.getId());
        }
    }

    /**
     * Receives the id of the edited view, so one implementation can decide which field to recheck.
     */
    abstract void validateTextFields(int viewId);

    /**
     * Allows only letters, whitespace, apostrophe, period and hyphen, with at least one character:
     * "O'Neil-Smith Jr." passes and "J2" fails.
     */
    private static final String NAME_PATTERN = "[a-zA-Z\\s'.-]+";
    /**
     * String.matches needs the whole string to match, so "(601) 555-1234", "(601)555-1234" and
     * "601-555-1234" pass while "6015551234" fails.
     */
    private static final String PHONE_PATTERN = "^(\\(\\d{3}\\)\\s?\\d{3}-\\d{4})|(\\d{3}-\\d{3}-\\d{4})$";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Exactly five digits: "39201" passes and "39201-1234" fails.
     */
    private static final String ZIP_PATTERN = "\\d{5}";

    /**
     * Only setInputToValid sets this true. Every error helper here sets it false, and it stays
     * false until setInputToValid runs again.
     */
    protected boolean inputValid;

    protected boolean doesSpinnerHaveDefaultValue(Spinner spinner) {
        // Compares the selected item's text to the choose-one string, ignoring case, so the
        // placeholder entry counts as no choice.
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.choose_one))) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isEqualToDefaultSpinnerValue(String value) {
        return getString(R.string.choose_one).equalsIgnoreCase(value);
    }

    protected boolean hasRadioGroupBeenSelected(RadioGroup radioGroup) {
        // RadioGroup reports -1 when no button is checked.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    protected boolean isCheckedRadioGroupValue(RadioGroup radioGroup, int id) {
        return radioGroup.getCheckedRadioButtonId() == id;
    }

    protected boolean isEmpty(EditText editText) {
        // StringUtils.isEmpty is true only for length zero here, so a field holding only spaces is
        // not empty.
        return isEmpty(editText.getText().toString());
    }

    protected boolean isEmpty(String string) {
        return StringUtils.isEmpty(string);
    }

    protected boolean isValidName(EditText editText) {
        return isValidName(editText.getText().toString());
    }

    protected boolean isValidName(String name) {
        // Null returns false rather than throwing, as does any string with a character outside the
        // pattern.
        if (name != null && name.matches(NAME_PATTERN)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isValidEmail(EditText editText) {
        return isValidEmail(editText.getText().toString());
    }

    protected boolean isValidEmail(String email) {
        if (email != null && email.matches(EMAIL_PATTERN)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isValidPhone(EditText editText) {
        return isValidPhone(editText.getText().toString());
    }

    protected boolean isValidPhone(String phone) {
        if (phone != null && phone.matches(PHONE_PATTERN)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isValidZip(EditText editText) {
        return isValidZip(editText.getText().toString());
    }

    protected boolean isValidZip(String zip) {
        if (zip != null && zip.matches(ZIP_PATTERN)) {
            return true;
        } else {
            return false;
        }
    }

    protected void hideErrorText(TextView errorText) {
        errorText.setVisibility(View.GONE);
    }

    protected void displayErrorTextAndSetInputAsInvalid(TextView errorText) {
        showErrorText(errorText);
        setInputToInvalid();
    }

    private void showErrorText(TextView errorText) {
        errorText.setVisibility(View.VISIBLE);
    }

    protected void setInputToValid() {
        inputValid = true;
    }

    protected void setInputToInvalid() {
        inputValid = false;
    }

    protected boolean isInputValid() {
        return inputValid;
    }

    protected void setRequiredErrorForFieldAndMarkInputAsInvalid(TextInputLayout textInputLayout, int fieldResourceId) {
        setErrorOnFieldAndMarkInputAsInvalid(textInputLayout, R.string.empty_error_message, fieldResourceId);
    }

    protected void setInvalidErrorForFieldAndMarkInputAsInvalid(TextInputLayout textInputLayout, int fieldResourceId) {
        setErrorOnFieldAndMarkInputAsInvalid(textInputLayout, R.string.invalid_error_message, fieldResourceId);
    }

    private void setErrorOnFieldAndMarkInputAsInvalid(TextInputLayout textInputLayout, int stringResourceId, int fieldResourceId) {
        // The field's label string is passed as the format argument of the message resource, so
        // one message serves every field.
        String errorMessage = getString(stringResourceId, getString(fieldResourceId));
        textInputLayout.setError(errorMessage);
        setInputToInvalid();
    }
}
