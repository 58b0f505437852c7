package com.sap.maf.tools.formatters;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Address formatter class, formats addresses depending on their locale.
 */
public class MAFAddressFormatter implements MAFFormatter {

	private static final String PLUS_SIGN = "+"; //$NON-NLS-1$

	/**
	 * Selectors understood by getPhoneNumberAttribute.
	 */
	private static final int ATTRIBUTE_INTERNATIONAL_PREFIX = 0;
	private static final int ATTRIBUTE_LOCAL_PREFIX = 1;
	private static final int ATTRIBUTE_OUTBOUND_PREFIX = 2;

	private static final String PERSISTENCE_KEY_ADR = "com.sap.sandbox.AddressFormatter"; //$NON-NLS-1$
	private static final String PERSISTENCE_KEY_PHO = "com.sap.sandbox.PhoneFormatter"; //$NON-NLS-1$

	private static final String LOG_TAG = "MAFAddressFormatter"; //$NON-NLS-1$
	/**
	 * Country codes passed to persist must not contain this separator, or restore pairs keys and
	 * values wrongly.
	 */
	private static final String PERSISTENCE_SEPARATOR = "\n"; //$NON-NLS-1$

	public static final String SEPARATOR = " "; //$NON-NLS-1$
	public static final String DEFAULT_COUNTRY_CODE = "default"; //$NON-NLS-1$

	private static final char CHAR_SPACE = ' ';

	/** Def. Address file (SAP) */
	private static final String DEF_FORMATTER_FILE = "countryformats"; //$NON-NLS-1$

	/** Address format XML parameters */
	public static final int HOUSE_NO = 1;
	/**
	 * Each id becomes one decimal digit of a format code, so values must stay within 1 to 9.
	 * AddressParser.fieldNames is indexed by the same numbers from HOUSE_NO to COUNTRY.
	 */
	public static final int STREET = 2;
	public static final int LOCATION = 3;
	public static final int CITY = 4;
	public static final int REGION = 5;
	public static final int POSTL_COD1 = 6;
	public static final int COUNTRY = 7;
	public static final int LINEBREAK = 8;
	public static final int COMMA = 9;

	public static final String adminArea = "AdminArea"; //$NON-NLS-1$
	public static final String countryCode = "CountryCode"; //$NON-NLS-1$
	public static final String countryName = "CountryName"; //$NON-NLS-1$
	public static final String featureName = "FeatureName"; //$NON-NLS-1$
	public static final String locality = "Locality"; //$NON-NLS-1$
	public static final String phone = "Phone"; //$NON-NLS-1$
	public static final String postalCode = "PostalCode"; //$NON-NLS-1$
	public static final String subAdminArea = "SubAdminArea"; //$NON-NLS-1$
	public static final String subLocality = "SubLocality"; //$NON-NLS-1$
	public static final String subThoroughfare = "SubThoroughfare"; //$NON-NLS-1$
	public static final String thoroughfare = "Thoroughfare"; //$NON-NLS-1$
	public static final String opc = "OperatorCountryCode"; //$NON-NLS-1$

	public static final String PAT_ADR = "ADDR"; //$NON-NLS-1$
	public static final String PAT_ADRLOC = "ADDRLOC"; //$NON-NLS-1$
	public static final String PAT_LOCALE = "LOCALE"; //$NON-NLS-1$
	public static final String PAT_PHONEOPC = "PHONEOPC"; //$NON-NLS-1$
	public static final String PAT_PHONELOC = "PHONELOC"; //$NON-NLS-1$
	public static final String[] PATTERNS = { PAT_ADR, PAT_ADRLOC, PAT_LOCALE, PAT_PHONEOPC, PAT_PHONELOC };

	private static final String ADDRESS_OPC = "ADDRESS_OPC"; //$NON-NLS-1$
	private static final String ADDRESS_MODE = "ADDRESS_MODE"; //$NON-NLS-1$

	/**
	 * Static, so the mode set by setup applies to every caller of format.
	 */
	private static int formatMode = 0;
	private static String formatOpc = null;

	/** Address formatting based on country code (from Android part). */
	private static Map<String, Long> addressData = new HashMap<String, Long>();
	/** Address fields content based on country code. */
	private static Map<String, List<MAFAddressField>> addressInputFields = new HashMap<String, List<MAFAddressField>>();

	// Phone number members
	private static Map<String, PhoneNumberObject> iprefix_phone_map = new HashMap<String, PhoneNumberObject>();
	private static Map<String, PhoneNumberObject> opc_phone_map = new HashMap<String, PhoneNumberObject>();
	private static Set<String> int_prefixes = null;

	private static Context ctx;

	/**
	 * All four maps must hold data. If any is empty, initWithSAPXML parses again.
	 */
	private static boolean isInitialized() {
		if (addressData != null && !addressData.isEmpty() && addressInputFields != null
				&& !addressInputFields.isEmpty() && iprefix_phone_map != null && !iprefix_phone_map.isEmpty()
				&& opc_phone_map != null && !opc_phone_map.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the given map if it is not null.
	 */
	private static void reset(Map<?, ?> map) {
		if (map != null) {
			map.clear();
		}
	}

	/** Resets parser member holders and data structures. */
	public void reset() {
		reset(addressData);
		reset(addressInputFields);
		reset(iprefix_phone_map);
		reset(opc_phone_map);
	}

	/**
	 * Initialize address and phone formatters and set up list of supported locales.
	 * 
	 * @throws IllegalStateException
	 * @throws XmlPullParserException
	 * @throws ParserConfigurationException
	 */
	public void initWithSAPXML() throws IllegalStateException, IOException, XmlPullParserException,
			ParserConfigurationException {
		if (isInitialized()) {
			return;
		}
		int resourceId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.raw,
				DEF_FORMATTER_FILE);

		// A missing countryformats raw resource leaves the formatter without data and raises
		// nothing.
		if (resourceId > 0) {
			InputStream in = ctx.getResources().openRawResource(resourceId);
			if (in != null) {
				try {
					parseConfigXml(in);
				} finally {
					in.close();
				}
			}
		}
	}

	/**
	 * Initialize address and phone formatters and set up list of supported locales.
	 * 
	 * @param prefs
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ParserConfigurationException
	 */
	private void initFromPersistence(SharedPreferences prefs) throws IllegalStateException, IOException,
			XmlPullParserException, ParserConfigurationException {

		// Only address formats are restored from preferences. The phone maps are filled only by
		// XML parsing.
		if (!restore(prefs)) {
			initWithSAPXML();
		}
	}

	/**
	 * Initialize address and phone formatters and set up list of supported locales.
	 * 
	 * @param iStream
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ParserConfigurationException
	 */
	public void initWithCustomXML(InputStream iStream) throws ParserConfigurationException, XmlPullParserException,
			IOException {

		MAFLogger.i(LOG_TAG, "Add a custom xml to the SAP one"); //$NON-NLS-1$
		long startTime = System.currentTimeMillis();
		// The maps are cleared so the SAP file is parsed again. The custom file is parsed after
		// it, so its entries replace SAP entries with the same country code or international
		// prefix.
		reset();
		initWithSAPXML();
		parseConfigXml(iStream);
		long stopTime = System.currentTimeMillis();
		MAFLogger.d("PERF", "Android part of xml parsing: " + (stopTime - startTime) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		MAFLogger.d(LOG_TAG, "Custom xml parsing was successfull"); //$NON-NLS-1$
	}

	/**
	 * Parse the configuration XML.
	 * 
	 * @param in
	 * @throws ParserConfigurationException
	 *             Forwarding exception
	 * @throws XmlPullParserException
	 *             Forwarding exception
	 * @throws IOException
	 *             Forwarding exception
	 */
	private void parseConfigXml(InputStream in) throws ParserConfigurationException, XmlPullParserException, IOException {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		AddressParser myAddressParser = new AddressParser(ctx);

		myAddressParser.parse(parser, in);
	}

	/**
	 * Return unique instance
	 * 
	 * @param context
	 *            = application context
	 * 
	 * @return MAFAddressFormatter instance
	 */
	public static MAFAddressFormatter getInstance(Context context) {
		// ctx is static, so the most recent context applies to all users of the single instance
		// and to parsers created afterwards.
		ctx = context;
		return SingletonHolder.instance;
	}

	/** Unique instance holder */
	private static class SingletonHolder {
		/**
		 * MAFAddressFormatter instance.
		 */
		public static final MAFAddressFormatter instance = new MAFAddressFormatter();
	}

	private class PhoneNumberObject {
		private String _intPrefix;
		private String _localPrefix;
		private String _outboundCode;

		/**
		 * Keys are patterns reduced to digits and x/X, so patterns that differ only in punctuation
		 * replace one another. The TreeMap keeps keys sorted, which fixes the order in which
		 * getFittingTemplate tries them.
		 */
		private Map<String, String> format_pattern_map = new TreeMap<String, String>();

		public String getLocalPrefix() {
			return this._localPrefix;
		}

		public void setLocalPrefix(String prefix) {
			this._localPrefix = prefix;
		}

		public String getInternationalPrefix() {
			return this._intPrefix;
		}

		public void setIntPrefix(String intp) {
			this._intPrefix = intp;
		}

		public String getOutboundCode() {
			return this._outboundCode;
		}

		public void setOutboundCode(String opc) {
			this._outboundCode = opc;
		}

		public Map<String, String> getFormatPatterns() {
			return this.format_pattern_map;
		}

		public void addFormatPattern(String pattern) {
			// Example: "(0xx) xxx" is stored under the key "0xxxxx".
			String key = removeFormatting(pattern);
			format_pattern_map.put(key, pattern);
		}

		public String getPersistableDataString() {
			StringBuilder sb = new StringBuilder();
			return sb.toString();
		}
	}

	/**
	 * XML handler class - is responsible for processing and interpreting XMLs denoted for
	 * the address and phone formatting.
	 */
	public class AddressParser {
		/** TAGs representing: addresses */
		private static final String TAG_ADDRESS = "address"; //$NON-NLS-1$
		private static final String ELEMENT_PHONENUMBERS = "phonenumbers"; //$NON-NLS-1$
		private static final String ELEMENT_PHONENUMBER = "phonenumber"; //$NON-NLS-1$
		private static final String TAG_COUNTRY = "country"; //$NON-NLS-1$
		private static final String TAG_FORMAT = "format"; //$NON-NLS-1$

		/** TAGs representing: address fields */
		private static final String TAG_ADDRESS_FIELDS = "addressfields"; //$NON-NLS-1$
		private static final String TAG_ADDRESS_LINE = "line"; //$NON-NLS-1$
		private static final String TAG_ADDRESS_FIELD = "field"; //$NON-NLS-1$
		private static final String ATTR_ADDRESS_ID = "id"; //$NON-NLS-1$
		private static final String ATTR_ADDRESS_WIDTH = "width"; //$NON-NLS-1$
		private static final String ATTR_ADDRESS_KB = "keyboard"; //$NON-NLS-1$
		private static final String ATTR_ADDRESS_LABEL = "label"; //$NON-NLS-1$

		private static final String TAG_INTERNATIONALPREFIX = "internationalprefix"; //$NON-NLS-1$
		private static final String TAG_LOCALPREFIX = "localprefix"; //$NON-NLS-1$
		private static final String TAG_OUTBOUNDCODE = "outboundcode"; //$NON-NLS-1$

		private static final String XML_LINEBREAK = "\\n"; //$NON-NLS-1$
		private static final String XML_COMMA = ","; //$NON-NLS-1$

		private String country_code;
		private final String[] fieldNames = { "", "HOUSE_NO", "STREET", "LOCATION", "CITY", "REGION", "POSTL_COD1", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"COUNTRY" }; //$NON-NLS-1$
		private PhoneNumberObject pno = null; // phone number object
		private List<MAFAddressField> aFields = null;

		private Set<String> iPrefs_XML = new HashSet<String>();

		private Context ctx;

		private boolean inAddressFields = false;
		private boolean inLine = false;
		private int line_number = 0;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            Application context.
		 */
		public AddressParser(Context context) {
			this.ctx = context;
		}

		/**
		 * Parses the received XML stream.
		 * 
		 * @param parser
		 *            XML parser.
		 * @param in
		 *            XML input stream.
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		public void parse(XmlPullParser parser, InputStream in) throws XmlPullParserException, IOException {
			parser.setInput(in, null);
			int eventType = parser.getEventType();

			// Data is keyed by arrival order. A format element sets country_code, and the address,
			// addressfields and phonenumbers elements that follow store their data under it.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// getName is dereferenced only for START_TAG and END_TAG events, where it is
				// non-null.
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equals(TAG_ADDRESS)) {
						String codeForFormat = parser.getAttributeValue(null, TAG_FORMAT);
						addressData.put(country_code, getFormatCode(codeForFormat));
					} else if (TAG_ADDRESS_FIELDS.equals(name)) {
						inAddressFields = true;
						aFields = new ArrayList<MAFAddressField>();

					} else if (inAddressFields && TAG_ADDRESS_LINE.equals(name)) {
						inLine = true;

					} else if (inLine && TAG_ADDRESS_FIELD.equals(name)) {

						MAFAddressField newField = new MAFAddressField(ctx);

						String id = parser.getAttributeValue(null, ATTR_ADDRESS_ID);
						String kb = parser.getAttributeValue(null, ATTR_ADDRESS_KB);
						String width = parser.getAttributeValue(null, ATTR_ADDRESS_WIDTH);
						if (width != null) {
							// A width such as "30%" becomes weight 30. An unparsable width leaves
							// weight 0 and only logs.
							if (width.endsWith("%")) { //$NON-NLS-1$
								width = width.substring(0, width.length() - 1);
							}
							int weight = 0;
							try {
								weight = Integer.valueOf(width);
							} catch (NumberFormatException e) {
								MAFLogger.e(LOG_TAG, "Invalid field width value in the template!");
							}
							newField.setWeight(weight);
						}

						String label = parser.getAttributeValue(null, ATTR_ADDRESS_LABEL);

						newField.setId(id);
						newField.setKeyboard(kb);
						newField.setLabel(label);
						// line_number counts the line elements already closed inside the current
						// addressfields, starting at 0.
						newField.setLine_number(line_number);

						aFields.add(newField);

					} else if (name.equals(TAG_FORMAT)) {
						country_code = parser.getAttributeValue(null, TAG_COUNTRY);
						if (country_code == null) {
							// A format element without a country attribute defines the fallback
							// entry used when a country has none.
							country_code = DEFAULT_COUNTRY_CODE;
						} else {
							// Locale.ENGLISH keeps lowercasing independent of the device locale.
							// Lookups lowercase the same way.
							country_code = country_code.toLowerCase(Locale.ENGLISH);
						}
					} else if (name.equals(ELEMENT_PHONENUMBERS)) {
						String iP = parser.getAttributeValue(null, TAG_INTERNATIONALPREFIX);
						if (iP != null) {
							iP = iP.trim();
						}
						String lP = parser.getAttributeValue(null, TAG_LOCALPREFIX);
						if (lP != null) {
							lP = lP.trim();
						}
						String oC = parser.getAttributeValue(null, TAG_OUTBOUNDCODE);
						if (oC != null) {
							oC = oC.trim();
						}

						if (iP != null) /* international prefix available */
						{
							// iPrefs_XML belongs to this parser, while iprefix_phone_map is
							// static. Within one document, countries sharing an international
							// prefix share one PhoneNumberObject. Its local prefix and outbound
							// code end up holding the last such element's values, and its patterns
							// accumulate. A second document starts with an empty set and replaces
							// the map entry.
							if (iPrefs_XML.contains(iP)) {
								// iprefix available once
								pno = iprefix_phone_map.get(iP);
							} else {
								// new iprefix
								pno = new PhoneNumberObject();
								iPrefs_XML.add(iP);
								iprefix_phone_map.put(iP, pno);
							}
						} else {
							// new pno
							pno = new PhoneNumberObject();
						}
						// for both use cases new pno information
						pno.setIntPrefix(iP);
						pno.setLocalPrefix(lP);
						pno.setOutboundCode(oC);
						// Each phonenumbers element is reachable by country code, including those
						// without an international prefix.
						if (country_code != null && country_code.length() > 0) {
							opc_phone_map.put(country_code, pno);
						}
					} else if (name.equals(ELEMENT_PHONENUMBER)) {
						String pattern = parser.getAttributeValue(null, TAG_FORMAT);
						// Removing LocalPrefix from the format (e.g LocalPrefix = 02 and format = 02423452542 => format = 423452542)
						String localPrefix = pno.getLocalPrefix();
						// pno must already be set by a preceding phonenumbers element.
						if (pattern != null && localPrefix != null) {
							if (pattern.startsWith(localPrefix)) {
								pattern = pattern.substring(localPrefix.length());
							} else if (pattern.startsWith("(" + localPrefix)) { //$NON-NLS-1$
								// Local prefix enclosed in parentheses: drop it but keep the opening parenthesis
								pattern = "(" + pattern.substring((localPrefix.length() + 1)); //$NON-NLS-1$
							}
						}
						// The format attribute is required here, since removeFormatting does not
						// accept null.
						pno.addFormatPattern(pattern);
					}

					break;

				case XmlPullParser.END_TAG:

					if (TAG_ADDRESS_FIELDS.equals(name)) {
						// The list is stored under the country code current at the closing tag,
						// and line numbering restarts for the next block.
						addressInputFields.put(country_code, aFields);
						inAddressFields = false;
						line_number = 0;
					} else if (inAddressFields && TAG_ADDRESS_LINE.equals(name)) {
						inLine = true;
						line_number++;
					}
					break;

				}
				eventType = parser.next();
			}

		}

		/**
		 * Generates a format code out of the template.
		 * 
		 * 
		 * @param f
		 *            Template in String format.
		 * @return Template converted to numerical format.
		 */
		private final long getFormatCode(String f) {
			// Keys are character offsets in the template and values are element ids, so iterating
			// the sorted keys gives the elements in template order. An entry put at an offset
			// already taken replaces the earlier one.
			TreeMap<Long, Integer> tree = new TreeMap<Long, Integer>();
			for (int i = 1; i < fieldNames.length; i++) {
				// Only the first occurrence of each field name counts, and f must not be null, so
				// every address element needs a format attribute.
				long vi = f.indexOf(fieldNames[i]);
				if (vi != -1) {
					tree.put(vi, i);
				}
			}
			// Each character of XML_LINEBREAK is a separate delimiter and runs of delimiters
			// merge, so a literal backslash followed by n splits the template.
			StringTokenizer st = new StringTokenizer(f, XML_LINEBREAK);
			long vi = 0;
			while (st.hasMoreElements()) {
				// Token length plus one is the offset just past the token, where the break sits.
				// The last token also gets one, so every code ends with a LINEBREAK digit.
				vi += st.nextToken().length() + 1;
				tree.put(vi, LINEBREAK);
			}
			st = new StringTokenizer(f, XML_COMMA);
			vi = 0;
			while (st.hasMoreElements()) {
				// Unlike line breaks, no COMMA is recorded after the last token.
				if (st.countTokens() > 1) {
					vi += st.nextToken().length() + 1;
					tree.put(vi, COMMA);
				} else {
					st.nextToken();
				}
			}
			// now, combine the keys into one number
			long retval = 0;
			// Digits are packed least significant first. Example: "STREET, CITY" gives {0:STREET,
			// 7:COMMA, 8:CITY, 13:LINEBREAK}, which is 2 + 90 + 400 + 8000 = 8492.
			long l = 1;
			for (long key : tree.keySet()) {
				retval += l * tree.get(key);
				// After 19 entries l exceeds the range of a long and wraps.
				l *= 10;
			}
			return retval;
		}
	}

	/**
	 * Returns the address input fields for the received country code.
	 * 
	 * 
	 * @param countryCode
	 * 
	 * @return List of address fields or null (if none available)
	 */
	public List<MAFAddressField> getAddressFields(String countryCode) {
		return addressInputFields.get(countryCode);
	}

	/**
	 * Creates an address object from the received parameters.
	 * 
	 * @param locale
	 *            Country code.
	 * @param housenumber
	 *            The house number
	 * @param streetname
	 *            Street's name
	 * @param postaltown
	 *            Postal town
	 * @param addresslines
	 *            Address line
	 * @param city
	 *            The city name
	 * @param postCode1
	 *            The post code
	 * @param country
	 *            The country name/code
	 * @return Returns an address object - an instance of class Location.Address.
	 */
	public Address createAddress(Locale locale, String housenumber, String streetname, String postaltown,
			String addresslines, String city, String postCode1, String country) {
		if (locale == null) {
			MAFLogger.w(LOG_TAG, "Locale is null therefor the default is used");
			locale = Locale.getDefault();
		}
		Address result = new Address(locale);
		result.setAddressLine(CITY, addresslines);
		result.setAddressLine(HOUSE_NO, housenumber);
		result.setThoroughfare(streetname);
		// postaltown goes to the admin area, printed for LOCATION. city goes to the locality,
		// printed for REGION, as in setField.
		result.setAdminArea(postaltown);
		result.setCountryName(country);
		result.setLocality(city);
		result.setPostalCode(postCode1);
		return result;
	}

	/**
	 * Sets a particular field in the location object with the received value.
	 * 
	 * @param address
	 *            The location object to be modified.
	 * @param field
	 *            The field to be modified.
	 * @param value
	 *            The new value.
	 * @return Location object - the modified location.
	 */
	public Address setField(Address address, int field, String value) {
		if (address == null) {
			MAFLogger.e(LOG_TAG, "Addrees is null");
			return null;
		}
		// Unknown field ids leave the address unchanged.
		switch (field) {
		case HOUSE_NO:
			address.setAddressLine(HOUSE_NO, value);
			break;
		case STREET:
			address.setThoroughfare(value);
			break;
		case LOCATION:
			address.setAdminArea(value);
			break;
		case CITY:
			address.setAddressLine(CITY, value);
			break;
		case REGION:
			address.setLocality(value);
			break;
		case POSTL_COD1:
			address.setPostalCode(value);
			break;
		case COUNTRY:
			address.setCountryName(value);
			break;
		}
		return address;
	}

	/**
	 * Formatting addresses, based on the received format code.
	 * 
	 * @param address
	 *            The address to be formatted.
	 * @param code
	 *            The format code, according to which the address is formatted.
	 * @return Returns the address formatted correspondingly to the received format.
	 * @throws IllegalStateException
	 *             it throws exception
	 */
	private final String formatAddress(Address address, long code) throws IllegalStateException {
		checkAddressState();
		StringBuilder retval = new StringBuilder();
		char lastchar = 0;
		int lastindex = 0;

		// Reads a code built by getFormatCode from its lowest digit upward, so 8492 emits street,
		// comma, city, line break.
		while (code > 0) {
			// get the last digit
			long v = code / 10 * 10;
			int nV = (int) (code - v);
			code = v / 10;
			// A separator goes before every element after the first, even one whose value is
			// empty. The last-character check keeps empty fields from stacking spaces.
			if (retval.length() > 0) {
				lastindex = retval.length() - 1;
				lastchar = retval.charAt(lastindex);
				if (lastchar != '\n' && lastchar != CHAR_SPACE) {
					// separator, unless the last char is a newline or a space
					retval.append(SEPARATOR);
				}
			}
			String k;
			switch (nV) {
			case HOUSE_NO:
				k = address.getAddressLine(HOUSE_NO);
				if (k != null && !k.equals("")) {
					retval.append(k);

				}
				break;
			case STREET:
				k = address.getThoroughfare();
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case LOCATION:
				k = address.getAdminArea();
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case CITY:
				k = address.getAddressLine(CITY);
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case REGION:
				k = address.getLocality();
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case POSTL_COD1:
				k = address.getPostalCode();
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case COUNTRY:
				k = address.getCountryName();
				if (k != null && !k.equals("")) {
					retval.append(k);
				}
				break;
			case LINEBREAK:
				// code now holds only the elements still to come, so a break needs at least two of
				// them. The closing LINEBREAK that every code ends with is therefore never
				// printed. The separator appended this round is dropped, so no line ends in a space.
				if (retval.length() > 0 && retval.charAt(retval.length() - 1) == CHAR_SPACE) {
					retval.setLength(retval.length() - 1);
				}
				if (lastchar != '\n' && code > 9) {
					retval.append("\n");
				}
				break;
			case COMMA:
				// The separator appended this round, if any, is removed so the comma sits directly
				// after the preceding text. No comma follows a line break.
				if (retval.length() > 0 && retval.charAt(retval.length() - 1) == CHAR_SPACE) {
					retval.setLength(retval.length() - 1);
				}
				if (retval.length() > 0 && retval.charAt(retval.length() - 1) != '\n') {
					retval.append(",");
				}
				break;
			}

		}
		return retval.toString();
	}

	private void checkAddressState() throws IllegalStateException {
		if (addressData == null) {
			MAFLogger.e(LOG_TAG, "XML file must be valid! ");
			throw new IllegalStateException("XML file must be valid!");
		}
	}

	/**
	 * Formatting addresses, based on the received locale.
	 * 
	 * @param loc
	 *            - Locale according to which the address is formatted
	 * @param address
	 *            The address to be formatted.
	 * @return Returns the address formatted correspondingly to the received locale.
	 * @throws IllegalStateException
	 */
	public final String formatAddress(Address address, String loc) throws IllegalStateException {
		checkAddressState();
		if (loc == null) {
			MAFLogger.w(LOG_TAG, "Local is null");
			return formatAddress(address);
		}
		// loc is lowercased to match parsed keys, so a Locale.toString() value such as "de_DE" is
		// looked up as "de_de".
		Long format = addressData.get(loc.toLowerCase(Locale.ENGLISH));
		if (format == null) {
			MAFLogger.w(LOG_TAG, "Format code is null therefor the default is used");
			// Requires a default entry. Without one, format stays null and longValue throws.
			format = addressData.get(DEFAULT_COUNTRY_CODE);
		}
		return formatAddress(address, format.longValue());

	}

	/**
	 * Convenience method. Formats the received location based on the country field.
	 * 
	 * @param address
	 *            The address to be formatted.
	 * @return Returns the address formatted according to the country field.
	 * @throws IllegalStateException
	 */
	public final String formatAddress(Address address) throws IllegalStateException {
		String country = address.getCountryCode();
		if (country == null || country.length() == 0) {
			country = address.getLocale() != null ? address.getLocale().getCountry() : "";
		}
		MAFLogger.i(LOG_TAG, "formatAddress - " + country);
		Long format;
		country = country.toLowerCase(Locale.ENGLISH);
		// An address without a country code or locale country falls back to the device's default
		// country, then to the default entry.
		if (country.equals("")) {
			format = addressData.get(Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
		} else {
			format = addressData.get(country);
		}
		if (format == null) {

			format = addressData.get(DEFAULT_COUNTRY_CODE);
		}
		return formatAddress(address, format.longValue());
	}

	/**
	 * Returns the list of supported locales, which include mostly countries.
	 * 
	 * @return The list of supported locales (in ISO 3166 format, example: "it").
	 * @throws IllegalStateException
	 */
	public final Set<String> getSupportedLocales() throws IllegalStateException {
		checkAddressState();
		return addressData.keySet();
	}

	/**
	 * Checks if the received locale is supported.
	 * 
	 * @param locale
	 *            The locale.
	 * @return True if the received locale is supported, false if not.
	 * @throws IllegalStateException
	 */
	public boolean isSupported(String locale) throws IllegalStateException {
		// Comparison is case-sensitive and keys are lowercase, so "it" is supported while "IT" is
		// not.
		return getSupportedLocales().contains(locale);
	}

	/**
	 * Stores the data in the shared preferences.
	 * 
	 * @param prefs
	 *            The shared preferences store.
	 * @return Returns true if the data was successfully stored in the shared preferences.
	 *         False otherwise.
	 */
	public static boolean persist(SharedPreferences prefs) {
		StringBuilder address = new StringBuilder();
		// Writes alternating key and value lines, e.g. "de\n8492\n".
		for (String key : addressData.keySet()) {
			address.append(key);
			address.append(PERSISTENCE_SEPARATOR);
			address.append(addressData.get(key).toString());
			address.append(PERSISTENCE_SEPARATOR);
		}

		StringBuilder phone = new StringBuilder();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PERSISTENCE_KEY_ADR, address.toString());
		// Phone data is written as an empty string.
		edit.putString(PERSISTENCE_KEY_PHO, phone.toString());
		return edit.commit();
	}

	/**
	 * Restores the information from the shared preferences.
	 * 
	 * @param prefs
	 *            The shared preferences store.
	 * @return Returns true if the data was successfully restored from the shared
	 *         preferences. False otherwise.
	 */
	private boolean restore(SharedPreferences prefs) {
		boolean result = false;
		String addr_info = prefs.getString(PERSISTENCE_KEY_ADR, null);
		if (addr_info != null) {
			// Replaces the map rather than clearing it, so a key set obtained earlier from
			// getSupportedLocales no longer reflects it.
			addressData = new HashMap<String, Long>();

			StringTokenizer stringTokenizer = new StringTokenizer(addr_info, PERSISTENCE_SEPARATOR);
			while (stringTokenizer.hasMoreElements()) {
				String key = (String) stringTokenizer.nextElement();
				// Expects tokens in pairs. An odd count makes nextElement throw
				// NoSuchElementException, and empty lines are skipped by the tokenizer.
				String longStr = (String) stringTokenizer.nextElement();
				Long longVal = null;
				try {
					longVal = Long.decode(longStr);
				} catch (NumberFormatException e) {
					MAFLogger.e(LOG_TAG, e.getMessage(), e);
				}
				// A value rejected by Long.decode drops only that pair.
				if (key != null && longVal != null) {
					addressData.put(key, longVal);
				}
			}
			// Restoring counts as successful only if at least one pair was valid.
			result = !addressData.isEmpty();
		}
		return result;
	}

	/**
	 * Returns the requested attribute of the phone number.
	 * 
	 * @param attribute
	 *            The attribute queried for - possible values: internationalPrefix,
	 *            outboundCode, localPrefix.
	 * @param pno
	 *            The phone number object.
	 * @return Value of the requested attribute.
	 */
	private String getPhoneNumberAttribute(int attribute, PhoneNumberObject pno) {
		if (pno == null) {
			// A locale with no entry yields an empty string. A known country without the attribute
			// yields null.
			return ""; //$NON-NLS-1$
		}

		String retval = ""; //$NON-NLS-1$
		switch (attribute) {
		case ATTRIBUTE_INTERNATIONAL_PREFIX:
			retval = pno.getInternationalPrefix();
			break;
		case ATTRIBUTE_LOCAL_PREFIX:
			retval = pno.getLocalPrefix();
			break;
		case ATTRIBUTE_OUTBOUND_PREFIX:
			retval = pno.getOutboundCode();
			break;
		}
		return retval;
	}

	/**
	 * Convenience method. Verifies that the phone number data is available - if not
	 * throws IllegalStateException.
	 * 
	 * @exception IllegalStateException
	 *                phone number data is not available.
	 */
	private void checkPhoneNumberState() throws IllegalStateException {
		if (iprefix_phone_map == null) {
			MAFLogger.e("MAFAddressFormatter", "XML file must be valid! "); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalStateException("XML file must be valid!"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the phone number object for the received locale, or for the default
	 * country code if the locale is empty.
	 * 
	 * @param phone_number_locale
	 * @return The phone number object or null.
	 */
	private PhoneNumberObject getPhoneNumberObject(String phone_number_locale) {
		// Null or blank locales use the default entry. Others are lowercased to match parsed keys.
		if (phone_number_locale == null || phone_number_locale.trim().length() == 0) {
			phone_number_locale = DEFAULT_COUNTRY_CODE;
		}
		return opc_phone_map.get(phone_number_locale.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Returns the international prefix.
	 * 
	 * @param phone_number_locale
	 *            - The locale based on which to return the international prefix.
	 * @return International prefix.
	 */
	public final String getInternationalPrefix(String phone_number_locale) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_INTERNATIONAL_PREFIX,
				getPhoneNumberObject(phone_number_locale));
	}

	/**
	 * Returns the local prefix.
	 * 
	 * @param phone_number_locale
	 *            - The locale based on which to get the local prefix.
	 * @return Local prefix.
	 */
	public final String getLocalPrefix(String phone_number_locale) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_LOCAL_PREFIX, getPhoneNumberObject(phone_number_locale));
	}

	/**
	 * Returns the outbound code of the country.
	 * 
	 * @param phone_number_locale
	 *            - The locale based on which to return the outbound code.
	 * @return The outbound code.
	 */
	public final String getOutboundCode(String phone_number_locale) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_OUTBOUND_PREFIX, getPhoneNumberObject(phone_number_locale));
	}

	/**
	 * Formats and parses telephone numbers.
	 * 
	 * @param addr
	 *            The address for which the phone number is formatted.
	 * @param locale
	 *            The locale.
	 * @return Returns the phone number formatted.
	 * @throws IllegalStateException
	 */
	public final String formatPhoneNumber(Address addr, String locale) throws IllegalStateException {
		return formatPhoneNumber(addr.getPhone(), locale);
	}

	/**
	 * Returns a set of international phone prefixes.
	 * 
	 * @return A set of international phone numbers.
	 */
	public Set<String> getInternationalPrefixes() {
		return iprefix_phone_map.keySet();
	}

	/**
	 * Removes the phone number formatting (spaces, dots, etc).
	 * 
	 * @param number
	 *            The phone number to be formatted.
	 * @return Returns a numerical phone number unformatted.
	 */
	public String removeFormatting(String number) {
		char[] valchars = number.toCharArray();
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0, length = valchars.length; i < length; i++) {
			// Keeps only 0-9, 'x' and 'X'. For example, "(02) 123-45x" becomes "0212345x".
			if ((valchars[i] >= 48 && valchars[i] <= 57) || valchars[i] == 120 || valchars[i] == 88) {
				sBuffer.append(valchars[i]);
			}

		}
		return sBuffer.toString();
	}

	/**
	 * Returns the format template for the received mobile number.
	 * 
	 * @param unformattedNumber
	 *            The mobile number.
	 * @param patterns
	 *            The available patterns.
	 * @return Returns the format template for the received mobile number.
	 */
	public String getFittingTemplate(String unformattedNumber, Map<String, String> patterns) {
		String result = null;
		char[] digits = removeFormatting(unformattedNumber).toCharArray();
		for (String key : patterns.keySet()) {
			boolean match = true;
			char[] compare = key.toCharArray();
			// A key must be at least as long as the number, its digits must equal the number's,
			// and x/X matches anything. The first matching key in sorted order wins. For example,
			// "0xxxxx" fits "0212" but not "1212".
			if (compare.length >= digits.length) {
				for (int i = 0; i < digits.length; i++) {
					if (digits[i] != compare[i] && compare[i] != 'x' && compare[i] != 'X') {
						match = false;
						break;
					}
				}
				if (match) {
					result = patterns.get(key);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Formats the received phone number based on the received locale.
	 * 
	 * @param number
	 *            The phone number to be formatted.
	 * @param locale
	 *            The locale of the phone number, according to which it will be formatted.
	 * @return Returns the formatted phone number.
	 */
	public String formatPhoneNumber(String number, String locale) {
		String out = getOutboundCode(locale);
		String lpref = getLocalPrefix(locale);

		StringBuffer result = new StringBuffer();
		String number_stripped = null;
		// Order matters: a leading '+' wins, then the outbound code, then the local prefix. With
		// outbound code "00" and local prefix "0", "0049..." is treated as international.
		if (number.startsWith(PLUS_SIGN)) {
			result.append(PLUS_SIGN);
			number_stripped = removeFormatting(number.substring(1));

			number_stripped = formatInternationalNumber(number_stripped);
		} else if (out != null && out.length() > 0 && number.startsWith(out)) {
			result.append(out);
			number_stripped = removeFormatting(number.substring(out.length()));

			number_stripped = formatInternationalNumber(number_stripped);
		} else if (lpref != null && lpref.length() > 0 && number.startsWith(lpref)) {
			number_stripped = removeFormatting(number.substring(lpref.length()));
			result.append(lpref);

			number_stripped = formatLocalePhoneNumber(number_stripped, locale);
		} else {
			// Without a recognised prefix, only the digits are returned, unformatted.
			number_stripped = removeFormatting(number);
		}

		// The prefix and the formatted rest are separated by one space. For example, "+" and "49
		// 6227" give "+ 49 6227".
		if (result.length() > 0) {
			if (number_stripped != null && number_stripped.length() > 0) {
				result.append(CHAR_SPACE);
				result.append(number_stripped);
			}
			number_stripped = result.toString();
		}
		return number_stripped;
	}

	/**
	 * Formats the international phone number.
	 * 
	 * @param phoneNumber
	 *            The phone number to be formatted.
	 * @return Returns the formatted phone number.
	 */
	private String formatInternationalNumber(String phoneNumber) {
		// Reads the live key set of iprefix_phone_map.
		int_prefixes = getInternationalPrefixes();

		StringBuffer result = new StringBuffer();
		for (String prefix : int_prefixes) {
			if (phoneNumber.startsWith(prefix)) {
				result.append(prefix);
				String number = phoneNumber.substring(prefix.length());

				// A number consisting only of the prefix yields the prefix alone.
				if (number.length() > 0) /* Check if remaining length greater than Zero */ {
					Map<String, String> format_patterns = iprefix_phone_map.get(prefix).getFormatPatterns();
					String template = getFittingTemplate(number, format_patterns);

					if (template != null && template.length() > 0/* template is greater than Zero */) {
						number = substituteTemplate(template, number);

						if (number.length() > 0) /* Check if number length is greater than Zero */ {
							result.append(CHAR_SPACE);
							result.append(number);
						}
					} else {
						// Without a fitting template, the rest follows the prefix with no space.
						result.append(number);
					}
				}
			}
		}

		// The input is returned unchanged when no known prefix matches.
		return result.length() > 0 ? result.toString() : phoneNumber;
	}

	/**
	 * Format local phone number depending on the local prefix and formatting patterns.
	 * 
	 * @param phoneNumber
	 *            The phone number to be formatted.
	 * @param locale
	 *            The locale based on which the number will be formatted.
	 * @return Returns the formatted local phone number.
	 */
	public String formatLocalePhoneNumber(String phoneNumber, String locale) {
		String result = phoneNumber;

		// The locale is looked up as for the prefixes (lowercased, blank means the default
		// entry). A locale without phone data throws NullPointerException.
		Map<String, String> format_patterns = getPhoneNumberObject(locale).getFormatPatterns();

		String template = getFittingTemplate(phoneNumber, format_patterns);

		if (template != null && template.length() > 0) {
			result = substituteTemplate(template, phoneNumber);
		}

		return result;
	}

	/**
	 * Template of a particular country is applied on the received number.
	 * 
	 * @param template
	 *            The template.
	 * @param number
	 *            The phone number.
	 * @return Returns the formatted phone number depending on the received template.
	 */
	private String substituteTemplate(String template, String number) {
		// Template digits are kept as written and consume one digit of the number. x/X is replaced
		// by the next digit, and other characters are copied. Example: "(xx) xxx-xx" with
		// "1234567" gives "(12) 345-67".
		char[] digits = removeFormatting(number).toCharArray();
		char[] format = template.toCharArray();

		int templatePos = 0;
		int digitsPos = 0;
		while (templatePos < format.length && digitsPos < digits.length) {
			char c = format[templatePos];
			if (c >= 48 && c <= 57) {
				++digitsPos;
			} else {
				if (c == 120 || c == 88) {
					format[templatePos] = digits[digitsPos];
					++digitsPos;
				}
			}
			templatePos++;
		}
		// Output stops where the digits ran out, so "12345" gives "(12) 345". Digits beyond the
		// template are dropped.
		return String.valueOf(format).substring(0, templatePos);
	}

	/**
	 * @see com.sap.maf.tools.formatterapi.MAFFormatter#setup(java.util.Map)
	 */
	@Override
	public void setup(Map<String, String> params) {
		// A missing or non-numeric mode makes parseInt throw NumberFormatException.
		formatMode = Integer.parseInt(params.get(ADDRESS_MODE));
	}

	/**
	 * @see com.sap.maf.tools.formatterapi.MAFFormatter#format(java.util.Map)
	 */
	@Override
	public String format(Map<String, String> data) {

		Address in = new Address(Locale.getDefault());
		// Create Address from data
		in.setCountryCode(data.get(countryCode));
		in.setCountryName(data.get(countryName));
		in.setFeatureName(data.get(featureName));
		in.setLocality(data.get(locality));
		in.setPhone(data.get(phone));
		in.setPostalCode(data.get(postalCode));
		in.setAdminArea(data.get(adminArea));
		in.setSubAdminArea(data.get(subAdminArea));
		in.setSubLocality(data.get(subLocality));
		in.setSubThoroughfare(data.get(subThoroughfare));
		in.setThoroughfare(data.get(thoroughfare));
		// Modes 2 and 4 use this value as the locale key.
		formatOpc = data.get(opc);

		String output;
		switch (formatMode) {
		case 0:
			output = formatAddress(in);
			break;
		case 1:
			// Locale.toString gives values like "en_US", which are looked up lowercased.
			output = formatAddress(in, Locale.getDefault().toString());
			break;
		case 2:
			output = formatLocalePhoneNumber(in.getPhone(), formatOpc);
			break;
		case 3:
			output = formatPhoneNumber(in, Locale.getDefault().toString());
			break;
		case 4:
			output = formatPhoneNumber(in.getPhone(), formatOpc);
			break;
		default:
			output = null;
			break;
		}
		return output;
	}

	@Override
	public void parsePattern(Object pattern) {

		if (pattern instanceof String) {
			String[] dataStr = ((String) pattern).split("/"); //$NON-NLS-1$
			Map<String, String> result = new HashMap<String, String>();
			// Mode numbers don't follow PATTERNS order: PHONELOC maps to 3 and PHONEOPC to 4. An
			// unknown pattern adds no mode, so setup throws.
			if (dataStr[0].equalsIgnoreCase(PAT_ADR)) {
				result.put(ADDRESS_MODE, "0");
			} else if (dataStr[0].equalsIgnoreCase(PAT_ADRLOC)) {
				result.put(ADDRESS_MODE, "1");
			} else if (dataStr[0].equalsIgnoreCase(PAT_LOCALE)) {
				result.put(ADDRESS_MODE, "2");
			} else if (dataStr[0].equalsIgnoreCase(PAT_PHONELOC)) {
				result.put(ADDRESS_MODE, "3");
			} else if (dataStr[0].equalsIgnoreCase(PAT_PHONEOPC)) {
				result.put(ADDRESS_MODE, "4");
			}

			if (dataStr.length > 1) {
				result.put(ADDRESS_OPC, dataStr[1]);
			}
			setup(result);
		} else {
			throw new IllegalArgumentException("String parameter required for parsing");
		}
	}

	/** Does nothing. */
	@Deprecated
	public void initialize(InputStream in) throws ParserConfigurationException, SAXException, IOException {
	}
}
