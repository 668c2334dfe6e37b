// Stand-in for the country code picker library: a Spinner over a short list of country calling codes
// ("+1 US/CA" first, the default); getSelectedCountryCode() gives the chosen code as digits ("1", "44").
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class CountryCodePicker extends Spinner {
    private static final String[] CODES = { "1", "44", "86", "49", "33", "61", "81", "7" };
    private static final String[] NAMES = { "US/CA", "UK", "CN", "DE", "FR", "AU", "JP", "RU" };

    public CountryCodePicker(Context context) { super(context); init(context); }
    public CountryCodePicker(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    private void init(Context context) {
        String[] items = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) items[i] = "+" + CODES[i] + " " + NAMES[i];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    /** The chosen dialing code as digits, "1" when nothing is chosen. */
    public String getSelectedCountryCode() {
        int pos = getSelectedItemPosition();
        return pos >= 0 && pos < CODES.length ? CODES[pos] : CODES[0];
    }
}
