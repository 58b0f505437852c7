package com.pelrolio.agentry.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.maf.localeawarecontrols.MAFDatePickerDialog;
import com.sap.maf.localeawarecontrols.MAFDateTimeField;
import com.sap.maf.localeawarecontrols.MAFTimePickerDialog;
import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.adapter.MAFSpinnerArrayAdapter;
import com.sap.maf.uicontrols.view.MAFNumberPicker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The formatters example: formats values and works the locale-aware controls with a person's
 * input, one line each, {@code WHAT LOCALE PATTERN VALUE}:
 * <pre>
 *   date     de_DE DATETIME/DL/LONG 20240305143000      MAFDateTimeFormatter (DATE|DATETIME|TIME/D|DL|DLT/FULL|LONG|MED|SHORT, 2UTC, 24H, AMPM)
 *   currency de_DE AMOUNTCURR EUR 1234.5                MAFCurrencyFormatter (AMOUNT, AMOUNTCURR, LONGNAME)
 *   address  de_DE ADDR Thoroughfare=Ring; SubThoroughfare=1; PostalCode=1010; Locality=Wien
 *                                                       MAFAddressFormatter (ADDR, ADDRLOC; the keys of its format)
 *   phone    de_DE PHONELOC 030/12345678               MAFAddressFormatter (PHONELOC, PHONEOPC, LOCALE)
 *   picker   en_US 1..12 +3                             MAFNumberPicker: a range (or labels a,b,c), then taps
 *                                                       on its up (+N) or down (-N) button from the first value
 *   spinner  en_US red,green,blue green                 MAFSpinnerArrayAdapter in a spinner: picks an item
 *   field    de_DE MEDIUM 2024-03-05 14:30             MAFDateTimeField: picks a date and a time in its
 *                                                       dialogs (date style FULL|LONG|MEDIUM|SHORT, /24H)
 * </pre>
 * The locale is the default locale for the line; a formatter's VALUE may go on with "; Key=Value"
 * entries of its format map (e.g. TimeZone=Europe/Berlin). It prints each result.
 * Usage: stubs/formatters.sh LINE | FILE (lines from standard input when neither is given).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatterExample {
    private Activity _activity;

    public static void main(String[] args) throws Exception {
        // The example runs in Robolectric's class loader, so the lines reach it as a file.
        File lines = args.length == 1 && new File(args[0]).isFile() ? new File(args[0]) : File.createTempFile("lines", ".txt");
        if (args.length == 0) {
            Files.copy(System.in, lines.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else if (!lines.getPath().equals(args[0])) {
            Files.write(lines.toPath(), Arrays.asList(String.join(" ", args)));
        }
        System.setProperty("agentry.lines", lines.getAbsolutePath());
        Result result = new JUnitCore().run(FormatterExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Example failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void example() throws Exception {
        com.sap.maf.tools.formatters.ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
        com.sap.maf.uicontrols.utils.ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String line : Files.readAllLines(new File(System.getProperty("agentry.lines")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== " + line);
            try {
                String[] words = line.split("\\s+", 4);
                if (words.length < 4) {
                    throw new IllegalArgumentException("a line is WHAT LOCALE PATTERN VALUE");
                }
                Locale locale = new Locale.Builder().setLanguageTag(words[1].replace('_', '-')).build();
                Locale.setDefault(locale);
                System.out.println(run(words[0], locale, words[2], words[3]));
            } catch (Exception e) {
                System.out.println("(failed: " + e + ")");
            }
        }
    }

    private String run(String what, Locale locale, String pattern, String value) throws Exception {
        // VALUE; Key=Value; ...: the value and entries of the formatter's map
        Map<String, String> map = new HashMap<String, String>();
        String plain = null;
        for (String part : value.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            } else if (plain == null) {
                plain = part.trim();
            }
        }
        switch (what) {
            case "date":
                map.put(MAFDateTimeFormatter.inputStr, plain);
                // The formatter makes new Locale(value): a language.
                map.put(MAFDateTimeFormatter.locale, locale.getLanguage());
                return format(new MAFDateTimeFormatter(), pattern, map);
            case "currency": {
                MAFCurrencyFormatter formatter = MAFCurrencyFormatter.getInstance(_activity);
                formatter.initWithSAPXML();
                String[] codeAndAmount = plain.split("\\s+");
                if (pattern.equalsIgnoreCase("AMOUNTCURR")) {
                    // format(Map) uses the locale of the formatter's first use: the line's is asked for
                    return MAFCurrencyFormatter.formatCurrency(Double.parseDouble(codeAndAmount[1]), codeAndAmount[0], locale);
                }
                if (pattern.equalsIgnoreCase("LONGNAME")) {
                    synchronized (formatter) {
                        for (int i = 0; i < 50 && !MAFCurrencyFormatter.isLocalized(); i++) {
                            formatter.wait(100);
                        }
                    }
                }
                map.put("CurrencyCode", codeAndAmount[0]);
                map.put("CurrencyValue", codeAndAmount.length > 1 ? codeAndAmount[1] : "0");
                return format(formatter, pattern, map);
            }
            case "phone":
                map.put(MAFAddressFormatter.phone, plain);
                if (!map.containsKey(MAFAddressFormatter.opc)) {
                    map.put(MAFAddressFormatter.opc, locale.getCountry().toLowerCase(Locale.US));
                }
                // fall through: the address formatter formats phone numbers too
            case "address": {
                MAFAddressFormatter formatter = MAFAddressFormatter.getInstance(_activity);
                formatter.reset();
                formatter.initWithSAPXML();
                return format(formatter, pattern, map);
            }
            case "picker":
                return picker(pattern, plain);
            case "spinner":
                return spinner(pattern, plain);
            case "field":
                return field(pattern, plain);
            default:
                throw new IllegalArgumentException("no '" + what + "': date, currency, address, phone, picker, spinner or field");
        }
    }

    private static String format(MAFFormatter formatter, String pattern, Map<String, String> map) {
        formatter.parsePattern(pattern);
        return formatter.format(map);
    }

    /** A number picker over the range (FROM..TO or labels), tapped N times up (+N) or down (-N). */
    private String picker(String range, String taps) {
        MAFNumberPicker picker = new MAFNumberPicker(_activity);
        if (range.contains("..")) {
            String[] ends = range.split("\\.\\.");
            picker.setRange(Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
        } else {
            picker.setRange(1, range.split(",").length, range.split(","));
        }
        _activity.setContentView(picker);
        String button = taps.startsWith("-") ? "Decrease value" : "Increase value";
        for (int i = Math.abs(Integer.parseInt(taps)); i > 0; i--) {
            ArrayList<View> found = new ArrayList<View>();
            picker.findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
        }
        return "picked " + picker.getCurrent() + " \"" + picker.getCurrentFormatted() + "\"";
    }

    /** A spinner over the items, the picked one selected as a tap on its drop-down row does. */
    private String spinner(String items, String pick) {
        List<String> list = Arrays.asList(items.split(","));
        Spinner spinner = new Spinner(_activity, Spinner.MODE_DIALOG);
        spinner.setAdapter(new MAFSpinnerArrayAdapter<String>(_activity, list));
        _activity.setContentView(spinner);
        spinner.setSelection(list.indexOf(pick));
        shadowOf(Looper.getMainLooper()).idle();
        return "picked " + spinner.getSelectedItemPosition() + " \"" + spinner.getSelectedItem() + "\", shown \""
                + ((TextView) spinner.getSelectedView()).getText() + "\"";
    }

    /** A date-time field: taps its date and time buttons and sets the value in each dialog. */
    private String field(String style, String dateTime) {
        final List<String> set = new ArrayList<String>();
        MAFDateTimeField field = new MAFDateTimeField(_activity, "Default", new MAFDateTimeField.OnValueSetListener() {
            @Override
            public void onValueSet(String date, String time) {
                set.add(date + " | " + time);
            }
        });
        String[] styleAnd24h = style.toUpperCase(Locale.US).split("/");
        int dateStyle = Arrays.asList("FULL", "LONG", "MEDIUM", "SHORT").indexOf(styleAnd24h[0]);
        if (dateStyle < 0) {
            throw new IllegalArgumentException("a date style is FULL, LONG, MEDIUM or SHORT");
        }
        field.setDateFormat(dateStyle);
        field.setIs24HourView(styleAnd24h.length > 1 && styleAnd24h[1].equals("24H"));
        _activity.setContentView(field);
        int[] v = new int[5];
        String[] parts = dateTime.split("[-: ]+");
        for (int i = 0; i < 5; i++) {
            v[i] = Integer.parseInt(parts[i]);
        }
        field.findViewById(MAFDateTimeField.ID_DATEFIELD).performClick();
        MAFDatePickerDialog date = (MAFDatePickerDialog) ShadowDialog.getLatestDialog();
        date.setYearRange(v[0] - 2, v[0] + 2);
        date.setCurrentValue(v[0], v[1], v[2]);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        field.findViewById(MAFDateTimeField.ID_TIMEFIELD).performClick();
        MAFTimePickerDialog time = (MAFTimePickerDialog) ShadowDialog.getLatestDialog();
        time.setCurrentValue(v[3], v[4]);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return "shown \"" + ((TextView) field.findViewById(MAFDateTimeField.ID_DATEFIELD)).getText() + "\" \""
                + ((TextView) field.findViewById(MAFDateTimeField.ID_TIMEFIELD)).getText() + "\", picked "
                + String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", field.getYear(), field.getMonth(), field.getDay(),
                field.getHour(), field.getMinute()) + ", listener " + set;
    }
}
