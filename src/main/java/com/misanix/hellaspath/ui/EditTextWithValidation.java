/*
 * A Material text field that checks its text against an ordered list of validators and shows the
 * message of the first one that fails as the field error. Validation runs when checkValid is
 * called, and when the field loses focus while no error is shown. Typing any non-empty text clears
 * an error that is shown.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * extends edit text to validate contents
 */

public class EditTextWithValidation extends TextInputEditText implements TextWatcher {

    /**
     * A rule, plus the message shown when check returns false for the given field.
     */
    static public abstract class Validator {
        public Validator(String em) { errorMessage = em ; }

        abstract public boolean check(EditText target) ;

        public String getErrorMessage() { return errorMessage ; }

        protected String errorMessage ;

    }

    static public class RegExpValidator extends Validator {
        public RegExpValidator(String regExp, String em) { super(em) ;
            pattern = Pattern.compile(regExp) ;
        }

        public RegExpValidator(Pattern pattern, String em) { super(em) ;
            this.pattern = pattern ;
        }

        @Override
        public boolean check(EditText target) {
            // matches() requires the whole text to fit the pattern, not just a part of it.
            Matcher matcher = pattern.matcher(target.getText()) ;
            return matcher.matches() ;
        }

        protected Pattern pattern ;
    }

    static public class AlphaValidator extends RegExpValidator {
        public AlphaValidator(String em) {
            // Accepts ASCII letters, space and . , : ; / -. Because of the *, the empty string
            // also passes, so pair this with NonEmptyValidator when text is required.
            super("^[a-zA-Z \\.,:;/-]*$", em);
        }
    }

    static public class NonEmptyValidator extends Validator {

        public NonEmptyValidator(String em) { super(em) ; }


        @Override
        public boolean check(EditText target) {
            return ! TextUtils.isEmpty(target.getText()) ;
        }
    }

    protected ArrayList<Validator> validators = new ArrayList<>() ;



    public EditTextWithValidation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs) ;
    }

    public EditTextWithValidation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs) ;
    }

    private void init(Context context, AttributeSet attrs) {
        // The field listens to its own edits so that onTextChanged can clear errors.
        addTextChangedListener(this) ;
    }

    public void addValidator(Validator validator) {
        validators.add(validator) ;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing only on non-empty text keeps an error visible when the field is emptied.
        if ( s != null && s.length() > 0 ) {
            if ( getError() != null )
                setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Stops at the first failing validator, in the order they were added; with no validators it
     * returns true.
     */
    public boolean checkValid() {
        for ( Validator v: validators ) {
            if ( ! v.check(this) ) {
                setError(v.getErrorMessage());
                return false ;
            }
        }
        return true ;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if ( ! focused ) {
            // Skipping this check while an error is set keeps the current message instead of
            // replacing it with a validator's.
            if ( getError() == null )
                checkValid() ;
        }
    }
}
