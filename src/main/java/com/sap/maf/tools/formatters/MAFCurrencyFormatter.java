package com.sap.maf.tools.formatters;

import android.content.Context;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * Supports formatting of currency information in the applications.The formatter formats amounts and currencies and also
 * supports loading of custom currencies. The methods supports formatting of all the three aspects of a currency ie,
 * IsISOCode, Minor,LongName
 * 
 */
public class MAFCurrencyFormatter implements MAFFormatter {
    /** The Constant LOG_TAG. */
    private final static String LOG_TAG = "MAFCurrencyFormatter";

    /** Currency data map built from parsed XML data. */
    private static HashMap<String, CurrencyObject> currencyData = new HashMap<String, CurrencyObject>();

    /** The Context is required for resolution of resource ids in the application. */
    private static Context ctx = null;
    /** Imported Xml data string. */
    private static StringBuffer parsedString = new StringBuffer();
    /** Whether the currency names have been localized by the secondary thread started by the parser. */
    private static boolean isLocalized = false;

    /** CurrencyObject class is a wrapper class that holds currency data to easen access on it. */
    private class CurrencyObject {
        /** ISO Code for currency. */
        private String iso_code = null;
        /** Minor parameter value of the currency. */
        private String minor = null;
        /** Long presentation of the currency (like "Turkish Lira" for TRY). */
        private String long_name = null;
        /** Country from which currency comes from. */
        private String country = null;

        /**
         * Override toString method.
         * 
         * @return the string
         */
        @Override
        public String toString() {
            return iso_code + " (" + long_name + ")";
        };

        /**
         * Gets the iso code.
         * 
         * @return the iso_code
         */
        public String getIsoCode() {
            return iso_code;
        }

        /**
         * Gets the minor.
         * 
         * @return the minor
         */
        public String getMinor() {
            return minor;
        }

        /**
         * Gets the long name.
         * 
         * @return the long_name
         */
        public String getLongName() {
            return long_name;
        }

        /**
         * Sets the iso code.
         * 
         * @param iso_code
         *            the iso_code to set
         */
        private void setIsoCode(String iso_code) {
            this.iso_code = iso_code;
        }

        /**
         * Sets the minor.
         * 
         * @param minor
         *            the minor to set
         */
        private void setMinor(String minor) {
            this.minor = minor;
        }

        /**
         * Sets the long name.
         * 
         * @param long_name
         *            the long_name to set
         */
        private void setLongName(String long_name) {
            this.long_name = long_name;
        }

        /**
         * Gets the country.
         * 
         * @return the country
         */
        public String getCountry() {
            return country;
        }

        /**
         * Sets the country.
         * 
         * @param country
         *            the country to set
         */
        public void setCountry(String country) {
            this.country = country;
        }

    }

    /**
     * CurrencyParser; imports currency information from xml
     * into the in-memory currency data map.
     */
    public class CurrencyParser {

        /** XML tag holding the alphabetic ISO code. */
        private static final String TAG_ISO_CODE = "ALPHABETIC_CODE";
        /** XML tag holding the country. */
        private static final String TAG_ENTITY = "ENTITY";
        /** XML tag holding the currency long name. */
        private static final String TAG_CURRENCY = "CURRENCY";
        /** XML tag enclosing one currency entry. */
        private static final String TAG_ISOCCY = "ISO_CURRENCY";
        /** XML tag holding the minor unit. */
        private static final String TAG_MINOR_UNIT = "MINOR_UNIT";

        /** curly braces for localization key identification. */
        private static final String CURLY_BRACKET_OPEN = "{", CURLY_BRACKET_CLOSE = "}";
        /** The currency currency object that is being built by the parser. */
        private CurrencyObject _co;

        /** indicator flags for the tag whose text is currently being read. */
        private boolean tag_iso = false, tag_currency = false, tag_minor = false, tag_entity = false;

        /**
         * Instantiates a new currency parser.
         */
        public CurrencyParser() {
        }

        /**
         * Parses the.
         * 
         * @param parser
         *            containing XML string
         * @param is
         *            the is
         * @throws XmlPullParserException
         *             the xml pull parser exception
         * @throws IOException
         *             the IO exception
         */
        public void parse(XmlPullParser parser, InputStream is) throws XmlPullParserException, IOException {
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_ISOCCY)) {
                        _co = new CurrencyObject();
                    } else if (name.equalsIgnoreCase(TAG_ISO_CODE)) {
                        tag_iso = true;
                    } else if (name.equalsIgnoreCase(TAG_CURRENCY)) {
                        tag_currency = true;
                    } else if (name.equalsIgnoreCase(TAG_MINOR_UNIT)) {
                        tag_minor = true;
                    } else if (name.equalsIgnoreCase(TAG_ENTITY)) {
                        tag_entity = true;
                    }
                    // Steps onto the element's text and buffers it. The flag stays set until the
                    // next END_TAG, which decides which field receives the buffer.
                    if (tag_iso || tag_currency || tag_minor || tag_entity) {
                        eventType = parser.next();
                        if (eventType != XmlPullParser.TEXT) {
                            continue;
                        }
                        parsedString.append(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();

                    // ISO code should not be null
                    if (tag_iso) {
                        _co.setIsoCode(parsedString.toString());
                        tag_iso = false;// reset
                    } else if (tag_currency) {
                        _co.setLongName(parsedString.toString());
                        tag_currency = false;
                    } else if (tag_minor) {
                        _co.setMinor(parsedString.toString());
                        // Only a single digit from 0 to 9 is accepted as a minor unit. Any other
                        // value falls back to DEFAULT_FRACTION_DIGITS, so "3" stays as it is while
                        // "12" or "x" becomes "2".
                        if (_co.getMinor().length() != 1 || !_co.getMinor().matches("^(0|[1-9][0-9]*)$")) {
                            _co.setMinor(DEFAULT_FRACTION_DIGITS + "");
                        }
                        tag_minor = false;
                    } else if (tag_entity) {
                        _co.setCountry(parsedString.toString());
                        tag_entity = false;
                    } else if (name.equalsIgnoreCase(TAG_ISOCCY)) {
                        // An entry is stored only if it has an ISO code that java.util.Currency
                        // accepts. A later entry with the same code replaces the earlier one,
                        // which is how custom XML overrides the default data.
                        if (_co.getIsoCode() != null) {
                            try {
                                // only ISO codes known to java.util.Currency are stored
                                Currency.getInstance(_co.getIsoCode());
                                // Locked like the localization thread of an earlier parse, which may
                                // still be walking the map.
                                synchronized (currencyData) {
                                    currencyData.put(_co.getIsoCode(), _co);
                                }
                            } catch (IllegalArgumentException e) {
                                MAFLogger.d(LOG_TAG, e.getMessage());
                            }
                        }
                    }
                    // The shared buffer is cleared after every end tag so that each field receives
                    // only its own element's text.
                    parsedString.delete(0, parsedString.length());
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                }
                eventType = parser.next();
            }
            // initiate secondary thread for localization
            if (eventType == XmlPullParser.END_DOCUMENT) {
                // Localization runs only after the whole document has been read. If parsing
                // throws, no thread starts, and entries already stored keep their raw "{key}" long
                // names.
                new Thread(curLocalizer).start();

            }
        } // end XML parsing

        /** Thread for localization of currency names after parsing completes. */
        Runnable curLocalizer = new Runnable() {
            @Override
            public void run() {
                // Locks the map so that reset() cannot clear it while the names are being
                // rewritten.
                synchronized (currencyData) {
                    for (String key : currencyData.keySet()) {
                        CurrencyObject c = currencyData.get(key);
                        String nonLocalized = c.getLongName();
                        c.setLongName(getLocalizedCurrencyName(nonLocalized));
                    }
                }
                // The monitor is the formatter instance that owns this parser. Code waiting for
                // localization must wait on that instance and re-check isLocalized.
                synchronized (MAFCurrencyFormatter.this) {
                    isLocalized = true;
                    MAFCurrencyFormatter.this.notifyAll();
                }
            }
        };

        /**
         * localizer method of currency formatter. gets the strings.xml resource id of currency name string
         * if it contains curly brackets.
         * 
         * @param label
         *            name of currency in the form, "{string.xml currency name id}".
         * @return the localized currency name
         */
        private String getLocalizedCurrencyName(String label) {
            String resourceString = null;
            // Only the first '{' and the first '}' are used. "{cur_try}" resolves the string
            // resource "cur_try". If no resource exists, the bare key without its braces is
            // returned. A label with no braces is returned unchanged, and a label with only one
            // brace yields null.
            if (label == null) {
                return null;
            }
            int left = label.indexOf(CURLY_BRACKET_OPEN);
            int right = label.indexOf(CURLY_BRACKET_CLOSE);
            if ((left > -1) && (right > -1)) {
                resourceString = label.substring(left + 1, right);
                int id = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, resourceString);
                if (id > 0) {
                    resourceString = ctx.getResources().getString(id);
                }
            } else if ((left < 0) && (right < 0)) {
                resourceString = label;
                MAFLogger.w(LOG_TAG, "Currency xml contains a non-localized string value!");
            } else {
                MAFLogger.e(LOG_TAG, "Invalid country xml, the label <" + label + "> key isn't properly bracketed!!!");
            }
            return resourceString;
        }

    } // parser end

    /** The Constant currencyCode is the maf json attribute token for currency code. To be used in bindable properties. */
    public static final String currencyCode = "CurrencyCode";
    /** The Constant currencyValue is the maf json attribute token for the currency value. To be used in bindable properties */
    public static final String currencyValue = "CurrencyValue";

    /** The Constant DEFAULT_FRACTION_DIGITS denotes the number of digits after decimal point. */
    private static final int DEFAULT_FRACTION_DIGITS = 2;

    /** used to cache fraction digits values keyed against isocode. */
    private static final HashMap<String, Integer> fractionMap = new HashMap<String, Integer>();

    /** The string that denotes the file name to be parsed by the application. */
    private static final String DEF_FORMATTER_FILE = "currencyformats";

    /** Identifier for available currency formatting modes. */
    public static final String PAT_AMOUNT = "AMOUNT";

    /** Identifier for available currency formatting modes. */
    public static final String PAT_LONGNAME = "LONGNAME";

    /** Identifier for available currency formatting modes. */
    public static final String PAT_AMOUNTCURR = "AMOUNTCURR";

    /** The Locale to use if none is set. It's the known default system locale. */
    private static final Locale DEFAULT_LOCALE;

    /** The format mode to retrieve a currency string. */
    private static int formatMode = 0;

    static {
        // These are currencies whose decimals differ from DEFAULT_FRACTION_DIGITS. Entries can be
        // changed at runtime through setCurrencyDecimals and removeCurrencyDecimals.
        fractionMap.put("BHD", 3);
        fractionMap.put("BYR", 0);
        fractionMap.put("XOF", 0);
        fractionMap.put("BIF", 0);
        fractionMap.put("XAF", 0);
        fractionMap.put("CLP", 0);
        fractionMap.put("CLF", 0);
        fractionMap.put("KMF", 0);
        fractionMap.put("DJF", 0);
        fractionMap.put("GNF", 0);
        fractionMap.put("ISK", 0);
        fractionMap.put("IQD", 3);
        fractionMap.put("JPY", 0);
        fractionMap.put("JOD", 3);
        fractionMap.put("KRW", 0);
        fractionMap.put("KWD", 3);
        fractionMap.put("LYD", 3);
        fractionMap.put("XPF", 0);
        fractionMap.put("OMR", 3);
        fractionMap.put("PYG", 0);
        fractionMap.put("RWF", 0);
        fractionMap.put("TND", 3);
        fractionMap.put("UYI", 0);
        fractionMap.put("VUV", 0);
        fractionMap.put("VND", 0);
        // Captured once at class load, so later changes to the default locale do not affect
        // formatCurrency(double, String).
        DEFAULT_LOCALE = Locale.getDefault();
    }

    /**
     * Checks if is localized.
     * 
     * @return true, if is localized
     */
    public static boolean isLocalized() {
        return isLocalized;
    }

    /**
     * Sets the localized.
     * 
     * @param isLocalized
     *            the isLocalized to set
     */
    public static void setLocalized(boolean isLocalized) {
        MAFCurrencyFormatter.isLocalized = isLocalized;
    }

    /**
     * Format.
     * 
     * @param amount
     *            the amount
     * @param isoCode
     *            the iso code
     * @param locale
     *            the locale
     * @return the string
     */
    private static String format(double amount, String isoCode, Locale locale) {
        MAFLogger.i(LOG_TAG, "format(" + amount + "," + isoCode + "," + locale.getCountry() + ")");
        int fractionDigit;
        // default digits value to be used when currency isoCode is not match any value in fraction values map
        if (fractionMap.get(isoCode.toUpperCase(Locale.ENGLISH)) != null) {
            fractionDigit = fractionMap.get(isoCode.toUpperCase(Locale.ENGLISH));
            MAFLogger.i(LOG_TAG, "Fraction digits was set based on isoCode");
        } else {
            fractionDigit = DEFAULT_FRACTION_DIGITS;
        }

        Currency currency = Currency.getInstance(isoCode);
        NumberFormat numberFormatter;
        numberFormatter = NumberFormat.getCurrencyInstance(locale);
        numberFormatter.setCurrency(currency);
        // Minimum and maximum are set to the same value so the output always has exactly
        // fractionDigit decimals. For example, JPY shows none and KWD shows three, with
        // NumberFormat rounding any surplus digits.
        numberFormatter.setMinimumFractionDigits(fractionDigit);
        numberFormatter.setMaximumFractionDigits(fractionDigit);
        return numberFormatter.format(amount);
    }

    /**
     * 
     * @param sAmount
     *            the amount to be formatted
     * @param isoCode
     *            the currency code
     * @return the formatted currency amount
     */
    public static String formatAmount(String sAmount, String isoCode) {

        checkInputISOCode(isoCode);

        if (sAmount == null) {
            MAFLogger.e(LOG_TAG, "Currency ISO code cannot be null or empty");
            throw new IllegalArgumentException("Invalid currency value");
        }

        // remove group separators from the amount
        String groupSep;
        String decSep;
        DecimalFormat df = new DecimalFormat();
        decSep = String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator());
        groupSep = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
        // The separator is escaped so that replaceAll treats it literally, because a '.' or other
        // regex character used as a group separator would otherwise be read as a pattern.
        String returnValue = sAmount.replaceAll(new String(new char[] { '\\', groupSep.charAt(0) }), "");

        // make amount integer part point 0 free(e.g. 00.1234 ? 0.1234)
        if (returnValue.length() > 1 && returnValue.charAt(0) == '0' && returnValue.charAt(1) != decSep.charAt(0)) {
            returnValue = returnValue.substring(1);
        }

        // Counts the characters after the last decimal separator. For example, "1234.5678" gives
        // 4, and an amount without a separator gives 0.
        int fracsize = returnValue.lastIndexOf(decSep.charAt(0));
        fracsize = fracsize == -1 ? 0 : returnValue.length() - fracsize - 1;
        returnValue = returnValue.toString().replaceAll("\\s", "");
        // An empty or whitespace-only amount is treated as "0".
        if (returnValue.length() == 0) {
            returnValue = "0";
        }

        // The entry exists because checkInputISOCode passed. Integer.parseInt throws a
        // NumberFormatException if no MINOR_UNIT was parsed for this code.
        final int minorunit = Integer.parseInt(currencyData.get(isoCode).getMinor());

        String intpart;
        // cut fraction digits exceeding the currency's minor unit
        if (fracsize > minorunit) {
            // Surplus fraction digits are cut, not rounded. For example, "12.3456" with minor unit
            // 2 has fracsize 4, so two characters are dropped, giving "12.34". With minor unit 0
            // the separator is dropped too, so "12.34" gives "12".
            intpart = returnValue.substring(0, returnValue.length() - (fracsize - minorunit) - (minorunit == 0 ? 1 : 0));
        } else {
            intpart = returnValue;
        }
        returnValue = formatIntegerPart(intpart, groupSep.charAt(0), decSep.charAt(0));
        return returnValue;
    }

    /**
     * Internal method to format integer part.
     * 
     * @param sAmount
     *            the s amount
     * @param groupSep
     *            the group sep
     * @param decSep
     *            the dec sep
     * @return the string
     */
    private static String formatIntegerPart(String sAmount, char groupSep, char decSep) {

        String fraction = null;
        // search for decimal seperator position
        int pos = sAmount.lastIndexOf(decSep);
        // A split is made only when the separator is not the first character. The fraction keeps
        // its separator, for example ".34".
        if (pos > 0) {
            fraction = sAmount.substring(pos);
            sAmount = sAmount.substring(0, pos);
        }

        // search for group seperators before processing default or not-locale representation
        // system locale might not represent actual locale that the json translated meant for.
        if (sAmount.indexOf(groupSep) > 0) {
            sAmount = sAmount.replaceAll(new String(new char[] { '\\', groupSep }), "");
        }

        String sign = "";
        if (sAmount.startsWith("-")) {
            sign = "-";
            sAmount = sAmount.substring(1);
        }
        int length = sAmount.length();
        int restlen = 0;

        // Uses the grouping size of the default locale. A size of 0 turns grouping off, and the
        // integer part is then appended unchanged.
        int groupSize = (new DecimalFormat()).getGroupingSize();
        StringBuffer ret = new StringBuffer(sign);
        if (groupSize > 0 && length > groupSize) {
            // restlen is for the amount of chars at the left side of the number string should be left aligned (manually set)
            restlen = length % groupSize;
            // number of full groups in the integer part
            int maxPos = length / groupSize;
            int startPos = 0;
            int endPos = 0;

            for (int counter = 0; counter < maxPos; counter++) {

                endPos = counter * groupSize + restlen;// the position after the digits to chunk the integerpart
                if (startPos != endPos) {
                    ret.append(sAmount.substring(startPos, endPos));
                    ret.append(groupSep);
                    startPos = endPos;
                }
            }
            // The last full group is taken from the end of the string because the loop stops one
            // group short of it.
            ret.append(sAmount.substring(length - groupSize));
        } else {
            ret.append(sAmount);
        }
        // append the fraction part if present
        if (fraction != null) {
            ret.append(fraction);
        }
        return ret.toString();
    }

    /**
     * Checks if is the input iso code is null or empty or suitable for use in the data map.
     * Used only internally
     * 
     * @param isoCode
     *            the iso code to check
     */
    private static void checkInputISOCode(String isoCode) {
        if (isoCode == null || isoCode.trim().length() == 0) {
            MAFLogger.e(LOG_TAG, "Currency ISO code cannot be null or empty");
            throw new IllegalArgumentException("Currency ISO code cannot be null or empty");
        }

        // Data exists only after initWithSAPXML or initWithCustomXML has run. Until then every
        // public formatter call that takes a code fails here.
        if (currencyData.isEmpty()) {
            MAFLogger.e(LOG_TAG, "Currency data is empty");
            throw new IllegalArgumentException("Currency data is empty");
        }

        // The lookup is case-sensitive, so the code must match the key stored from the XML
        // exactly.
        CurrencyObject currencyObject = currencyData.get(isoCode);
        if (currencyObject == null) {
            MAFLogger.e(LOG_TAG, "Currency ISO code " + isoCode + " is invalid");
            throw new IllegalArgumentException("Currency ISO code " + isoCode + " is invalid");
        }
    }

    /**
     * Check input locale.
     * 
     * @param locale
     *            the locale
     */
    private static void checkInputLocale(Locale locale) {

        if (locale == null) {
            MAFLogger.e(LOG_TAG, "Locale cannot be null");
            throw new IllegalArgumentException("Locale cannot be null");
        }
    }

    /**
     * Private bill-pugh idiom inner class for singleton access.
     */
    private static class SingletonHolder {
        /** The Constant instance. */
        public final static MAFCurrencyFormatter instance = new MAFCurrencyFormatter();
    }

    /**
     * Method to access Currency formatter instance. Current formatter mehthods supports formatAmount for amounts, formatCurrency for currencies. Since currencies have several
     * aspects like iso code, long name.
     * 
     * @param context
     *            the context used for resource resolution
     * @return MAFCurrencyFormatter instance.
     */
    public static MAFCurrencyFormatter getInstance(Context context) {
        // The context is stored statically on every call, so the last caller's context is used for
        // resource lookups and for the localization thread.
        ctx = context;
        return SingletonHolder.instance;
    }

    /**
     * Format currency entered using the default locale.
     * 
     * @param amount
     *            the amount to be formatted
     * @param isoCode
     *            strict iso code
     * @return formatted string
     */

    public static String formatCurrency(double amount, String isoCode) {

        checkInputISOCode(isoCode);

        return format(amount, isoCode, DEFAULT_LOCALE);

    }

    /**
     * Format amount entered using default device locale.
     * 
     * @param amount
     *            the amount to be formatted
     * @param isoCode
     *            the currency code
     * @return the formatted currency amount
     */
    public static String formatAmount(double amount, String isoCode) {
        checkInputISOCode(isoCode);
        // Separators come from the default locale, the same one whose DecimalFormat formats the
        // amount below.
        String decSep = String.valueOf(new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator());
        DecimalFormat df = new DecimalFormat();

        int fracsize;
        // Double.toString always uses '.', whatever the locale, so the fraction count is taken
        // from '.', not from decSep. For example, 12.25 gives "12.25" and a fracsize of 2.
        String Amount = amount + "";
        // get fraction size
        fracsize = Amount.lastIndexOf('.');
        fracsize = fracsize == -1 ? 0 : Amount.length() - fracsize - 1;

        double parsedAmount = Double.parseDouble(Amount);

        final int minorunit = Integer.parseInt(currencyData.get(isoCode).getMinor());

        // If fracsize exceeds the minor unit, setting the maximum lowers the minimum to match.
        // DecimalFormat then rounds to the minor unit, using HALF_EVEN by default.
        df.setMinimumFractionDigits(fracsize);
        df.setMaximumFractionDigits(minorunit);
        String formattedAmount = df.format(parsedAmount);

        // Remove all trailing '0' from the Formatted amount
        while (formattedAmount.indexOf(decSep.charAt(0)) != -1 && formattedAmount.endsWith("0")) {
            formattedAmount = formattedAmount.substring(0, formattedAmount.length() - 1);
        }
        // If it ends with the decimal separator, then remove it
        if (formattedAmount.endsWith(String.valueOf(decSep.charAt(0)))) {
            formattedAmount = formattedAmount.substring(0, formattedAmount.length() - 1);
        }

        return formattedAmount;
    }

    /**
     * Format currency entered using formatting passed by Locale.
     * 
     * @param amount
     *            the amount to be formatted
     * @param isoCode
     *            strict iso code
     * @param locale
     *            ISO locale
     * @return formatted string
     */
    public static String formatCurrency(double amount, String isoCode, Locale locale) {

        checkInputISOCode(isoCode);
        checkInputLocale(locale);
        return format(amount, isoCode, locale);
    }

    /**
     * Reset formatter to delete imported SAP format data.
     */
    public void reset() {
        // Uses the same lock as the localization thread. isLocalized is left as it is, so callers
        // can clear it with setLocalized(false) before reloading.
        if (currencyData != null) {
            synchronized (currencyData) {
                currencyData.clear();
            }

        }
    }

    /**
     * initWithSAPXML loads and assigns SAP formatter data from the raw currency formats resource.
     * 
     * @throws IllegalStateException
     *             the illegal state exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ParserConfigurationException
     *             the parser configuration exception
     * @throws XmlPullParserException
     *             the xml pull parser exception
     */
    public void initWithSAPXML() throws IllegalStateException, IOException, ParserConfigurationException, XmlPullParserException {
        // Loads only into an empty map, so a second call is a no-op until reset() clears the data.
        if (currencyData.isEmpty()) {
            int resource_id = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.raw, DEF_FORMATTER_FILE);
            InputStream systemis;
            if (resource_id > 0) {
                systemis = ctx.getResources().openRawResource(resource_id);
                if (systemis != null) {
                    try {
                        parseFormatXml(systemis);
                    } finally {
                        systemis.close();
                    }
                }
            }
        }
    }

    /**
     * initWithCustomXML loads a given SAP XML inputstream to initialize custom format data.
     * 
     * @param is
     *            the is
     * @throws ParserConfigurationException
     *             the parser configuration exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws IllegalStateException
     *             the illegal state exception
     * @throws XmlPullParserException
     *             the xml pull parser exception
     */
    public void initWithCustomXML(InputStream is) throws ParserConfigurationException, IOException, IllegalStateException,
            XmlPullParserException {
        MAFLogger.i(LOG_TAG, "Update formatter information from a custom xml");
        // The default data is loaded first, and custom entries then replace any with the same ISO
        // code. Each parse starts its own localization thread.
        initWithSAPXML();
        parseFormatXml(is);
        MAFLogger.d(LOG_TAG, "Custom xml update process was successfull");
    }

    /**
     * Parse format xml.
     * 
     * @param is
     *            the is
     * @throws ParserConfigurationException
     *             the parser configuration exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws XmlPullParserException
     *             the xml pull parser exception
     */
    private void parseFormatXml(InputStream is) throws ParserConfigurationException, IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser myParser = factory.newPullParser();
        // A new parser per stream ensures the tag flags and the current entry from an earlier
        // parse are not carried over.
        new CurrencyParser().parse(myParser, is);

    }

    /**
     * <p>
     * Retrieve a list of strict iso codes supported by current formatter instance
     * </p>
     * <p>
     * The method returns an empty list if no currency data is loaded
     * </p>.
     * 
     * @return the supported currencies
     */
    public List<String> getSupportedCurrencies() {
        // Returns a copy of the keys, so later loads or resets do not change the returned list.
        List<String> currencyKeyList = new ArrayList<String>(currencyData.keySet());
        return currencyKeyList;
    }

    /**
     * Returns currency amount formatted with the default locale's separators,
     * trimming the last two characters if the result ends with the decimal separator followed by '0'.
     * 
     * @param value
     *            the float or double value to be formatted
     * @param currency
     *            the currency of the value
     * @return A string representation of string
     * */
    public String getFormattedCurrency(double value, Currency currency) {

        String decSep = String.valueOf(new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator());
        String amountstr = MAFCurrencyFormatter.formatAmount(new Double(value).toString().replace(".", decSep), currency.getCurrencyCode());
        // This targets the "x.0" output of Double.toString passed through formatAmount. For
        // example, 100.0 gives "100.0", and removing two characters leaves "100".
        if (amountstr.endsWith(decSep + "0")) {
            amountstr = amountstr.substring(0, amountstr.length() - 2);
        }
        return amountstr;
    }

    /**
     * retrieves the long name property of currency object from the data backend. Currently not
     * able to use and localize currencies programmatically
     * 
     * @param currency
     *            the currency requested
     * @return longname property of currency
     */
    public String getLongName(Currency currency) {
        String longName = null;
        // Returns null for codes that are not loaded. Before the localization thread finishes, the
        // name may still be the raw "{key}" label.
        if (currencyData.containsKey(currency.getCurrencyCode())) {
            longName = currencyData.get(currency.getCurrencyCode()).getLongName();
        } else {
            MAFLogger.d(LOG_TAG, "ISO Code not supported");
        }
        return longName;
    }

    /**
     * Sets the floating point digits for a specific currency Iso Code
     * 
     * @param isocode
     *            the iso code of the currency of which decimals values to be set
     * @param digits
     *            the number of digits to be set
     */
    public static void setCurrencyDecimals(String isocode, int digits) {

        checkInputISOCode(isocode);

        // Requires the code to be loaded and replaces any built-in entry stored under the same
        // key.
        fractionMap.put(isocode, digits);
        MAFLogger.i(LOG_TAG, "");
    }

    /**
     * Removes a fraction digits value for the specified isoCode.
     * 
     * @param isocode
     *            the iso code of the currency of which decimals values to be set
     */
    public static void removeCurrencyDecimals(String isocode) {
        checkInputISOCode(isocode);
        fractionMap.remove(isocode);
    }

    @Override
    public void setup(Map<String, String> attributeNameMapping) {
        // No setup needed.
    }

    @Override
    public String format(Map<String, String> attributeValues) throws IllegalArgumentException {
        String format;
        // java.util.Currency rejects unknown codes with an exception before any mode is applied.
        Currency currency = Currency.getInstance(attributeValues.get(currencyCode));
        // formatMode is static, so the last parsePattern call on any instance decides the output
        // for all of them. Before any pattern is set, this returns null.
        switch (formatMode) {
        case 1:
            format = formatAmount(attributeValues.get(currencyValue), currency.getCurrencyCode());
            break;
        case 2:
            String amount = attributeValues.get(currencyValue);
            double amountD;
            try {
                // Double.parseDouble expects '.' as the decimal separator, whatever the locale.
                amountD = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a number string cannot be currency formatted!", e);
            }
            format = formatCurrency(amountD, currency.getCurrencyCode());
            break;
        case 3:
            format = getLongName(currency);
            break;
        default:
            format = null;
            break;
        }

        return format;
    }

    @Override
    public void parsePattern(Object pattern) {
        // An unrecognized string leaves the current mode unchanged, and only non-string patterns
        // are rejected.
        if (pattern instanceof String) {
            String formatStr = (String) pattern;
            if (formatStr.equalsIgnoreCase(PAT_AMOUNT)) {
                formatMode = 1;
            } else if (formatStr.equalsIgnoreCase(PAT_AMOUNTCURR)) {
                formatMode = 2;
            } else if (formatStr.equalsIgnoreCase(PAT_LONGNAME)) {
                formatMode = 3;
            }
        } else {
            throw new IllegalArgumentException("String parameter required for parsing");
        }
    }
}
