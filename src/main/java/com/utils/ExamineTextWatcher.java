/*
 * Links a native EditText to a field of a web page. setInputId and setRegex set which page field
 * the text belongs to and what it may contain, and afterTextChanged does both the check and the
 * report.
 */
package com.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Checks each change of the hidden input against the page's regex: a rejected text is undone
 * back to the last accepted one, an accepted one goes to the page as onInputChange(inputId, text).
 */
public class ExamineTextWatcher implements TextWatcher {

    private final EditText editText;
    private final WebView webView;
    private int inputId;
    private String regex;
    /**
     * The last text that passed the check. It starts empty, so a rejected first edit empties the
     * field.
     */
    private String accepted = "";

    public ExamineTextWatcher(EditText editText, WebView webView) {
        this.editText = editText;
        this.webView = webView;
    }

    public void setInputId(int inputId) {
        this.inputId = inputId;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // This also ends the recursion: setText(accepted) below fires this watcher again with the
        // accepted text, and that call returns here.
        if (text.equals(accepted)) {
            return;
        }
        // A null or empty regex accepts everything. matches requires the whole text to fit; for
        // example, the regex "\d*" rejects "12a".
        if (StringUtils.isNotEmpty(regex) && !text.matches(regex)) {
            editText.setText(accepted);
            editText.setSelection(accepted.length());
            return;
        }
        accepted = text;
        // JSONObject.quote escapes quotes and backslashes, so any text becomes a valid JavaScript
        // string literal inside the call.
        webView.loadUrl("javascript:onInputChange(" + inputId + "," + JSONObject.quote(text) + ")");
    }
}
