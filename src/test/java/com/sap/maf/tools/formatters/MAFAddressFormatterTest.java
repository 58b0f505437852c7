/*
 * Tests `MAFAddressFormatter` against its built-in per-country data. Addresses are laid out from
 * country templates with a default template as fallback, and empty elements drop their separators.
 * Address fields carry zero-based line numbers, and phone numbers are regrouped by country
 * templates with international, local and outbound prefixes. Patterns such as ADDR, ADDRLOC and
 * PHONEOPC are parsed before a map is formatted. The formatter is one shared instance, so every
 * test starts by resetting it and loading the built-in data again; this discards any custom data a
 * previous test loaded.
 */
package com.sap.maf.tools.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFAddressFormatterTest {

	private MAFAddressFormatter formatter;

	@Before
	public void setUp() throws Exception {
		Locale.setDefault(Locale.US);
		ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
		formatter = MAFAddressFormatter.getInstance(RuntimeEnvironment.getApplication());
		// Without the reset, custom XML loaded by `customDataOverridesBuiltInData` would leak into
		// the tests that run after it.
		formatter.reset();
		formatter.initWithSAPXML();
	}

	@Test
	public void laysOutAddressesByCountryTemplate() {
		// The parameters are locale, house number, street, city, an unused slot here, region,
		// postal code and country.
		Address de = formatter.createAddress(Locale.GERMANY, "16", "Dietmar-Hopp-Allee", "Walldorf", null, null, "69190",
				"Germany");
		assertEquals("Dietmar-Hopp-Allee 16\n69190 Walldorf\nGermany", formatter.formatAddress(de));
		Address us = formatter.createAddress(Locale.US, "3410", "Hillview Ave", "Palo Alto", null, "CA", "94304", "USA");
		assertEquals("3410 Hillview Ave\nPalo Alto, CA 94304\nUSA", formatter.formatAddress(us));
		// A country code passed here overrides the address's own country and is matched without
		// regard to case.
		assertEquals("Palo Alto\nHillview Ave 3410\n94304\nUSA", formatter.formatAddress(us, "HU"));
		// no template for France: the default one
		assertEquals("3410 Hillview Ave\n94304 Palo Alto\nUSA", formatter.formatAddress(us, "fr"));
		// empty elements leave no stray separators
		formatter.setField(us, MAFAddressFormatter.LOCATION, "");
		// Both the empty city and the null house number drop out together with their separators,
		// so no leading comma is left before the region.
		formatter.setField(us, MAFAddressFormatter.HOUSE_NO, null);
		assertEquals("Hillview Ave\nCA 94304\nUSA", formatter.formatAddress(us));

		Map<String, String> data = new HashMap<String, String>();
		data.put(MAFAddressFormatter.thoroughfare, "Rue de Rivoli");
		data.put(MAFAddressFormatter.postalCode, "75001");
		data.put(MAFAddressFormatter.adminArea, "Paris");
		data.put(MAFAddressFormatter.countryName, "France");
		// ADDR: by the default locale's country (US); ADDRLOC: by its name "en_US", which has no template
		formatter.parsePattern("ADDR");
		// The US template puts the region before the postal code after a comma.
		assertEquals("Rue de Rivoli\nParis, 75001\nFrance", formatter.format(data));
		formatter.parsePattern("ADDRLOC");
		assertEquals("Rue de Rivoli\n75001 Paris\nFrance", formatter.format(data));
		// ADDR with a country code: that country's template
		data.put(MAFAddressFormatter.countryCode, "HU");
		formatter.parsePattern("ADDR");
		// A countryCode entry in the data takes precedence over the locale for ADDR.
		assertEquals("Paris\nRue de Rivoli\n75001\nFrance", formatter.format(data));
	}

	@Test
	public void addressFieldsPerCountry() {
		List<MAFAddressField> fields = formatter.getAddressFields("de");
		assertEquals(5, fields.size());
		MAFAddressField street = fields.get(0);
		assertEquals("STREET", street.getId());
		assertEquals("Street", street.getLabel());
		assertEquals(70, street.getWeight());
		assertEquals(0, street.getLine_number());
		MAFAddressField zip = fields.get(2);
		assertEquals("POSTL_COD1", zip.getId());
		assertEquals("number", zip.getKeyboard());
		assertEquals(1, zip.getLine_number());
		assertEquals("LOCATION", formatter.getAddressFields("hu").get(0).getId());
		// The fifth default field has line number 2, so it sits on the third line.
		assertEquals(3, formatter.getAddressFields("default").get(4).getLine_number() + 1);
		// An unsupported country gives null here, while `getInternationalPrefix` gives an empty
		// string.
		assertNull(formatter.getAddressFields("fr"));
	}

	@Test
	public void formatsPhoneNumbersByCountryTemplates() {
		// Slashes, brackets and spaces are stripped before the digits are regrouped by the country
		// template, and country codes are matched in either case.
		assertEquals("0 30 12345678", formatter.formatPhoneNumber("030/12345678", "de"));
		assertEquals("0 621 1234567", formatter.formatPhoneNumber("06211234567", "DE"));
		assertEquals("+ 49 621 1234567", formatter.formatPhoneNumber("+49 (621) 1234567", "de"));
		assertEquals("00 44 20 7946 0000", formatter.formatPhoneNumber("0044 2079460000", "de"));
		assertEquals("1 (650) 849-4000", formatter.formatPhoneNumber("1-650-849-4000", "us"));
		assertEquals("011 36 30 123 4567", formatter.formatPhoneNumber("011 36 30 1234567", "us"));
		assertEquals("06 1 234 5678", formatter.formatPhoneNumber("06-1-2345678", "hu"));
		assertEquals("06 30 123 4567", formatter.formatPhoneNumber("0630 1234567", "hu"));
		// no prefix: the digits only
		assertEquals("6508494000", formatter.formatPhoneNumber("650 849 4000", "us"));
		assertEquals("4930123456", formatter.formatPhoneNumber("49 30 123456", "fr"));
		// Separate getters expose the local prefix, outbound code and international prefix of a
		// country.
		assertEquals("06", formatter.getLocalPrefix("hu"));
		assertEquals("00", formatter.getOutboundCode("gb"));
		assertEquals("", formatter.getInternationalPrefix("fr"));

		Map<String, String> data = new HashMap<String, String>();
		data.put(MAFAddressFormatter.phone, "+44 7700 900123");
		data.put(MAFAddressFormatter.opc, "gb");
		// PHONEOPC takes the number from the phone key and the country from the opc key.
		formatter.parsePattern("PHONEOPC");
		assertEquals("+ 44 7700 900123", formatter.format(data));
	}

	@Test
	public void customDataOverridesBuiltInData() throws Exception {
		String xml = "<countryformats><format country=\"DE\"><address format=\"POSTL_COD1 LOCATION, STREET HOUSE_NO\"/>"
				+ "<phonenumbers internationalprefix=\"49\" localprefix=\"0\" outboundcode=\"00\">"
				+ "<phonenumber format=\"0xxxx-xxxxxx\"/></phonenumbers></format>"
				+ "<format country=\"AT\"><address format=\"STREET HOUSE_NO\\nPOSTL_COD1 LOCATION\"/>"
				+ "<phonenumbers internationalprefix=\"43\" localprefix=\"0\" outboundcode=\"00\">"
				+ "<phonenumber format=\"01 xxx xx xx\"/></phonenumbers></format></countryformats>";
		// Custom XML replaces the German templates and adds Austria, while the built-in countries
		// that it does not name stay available.
		formatter.initWithCustomXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Address a = formatter.createAddress(Locale.GERMANY, "1", "Ring", "Wien", null, null, "1010", null);
		// The address's German locale selects the custom DE template, which puts postal code and
		// city first on a single line.
		assertEquals("1010 Wien, Ring 1", formatter.formatAddress(a));
		assertEquals("Ring 1\n1010 Wien", formatter.formatAddress(a, "at"));
		// The custom template keeps the local prefix 0 apart, followed by four digits, a hyphen
		// and the last six.
		assertEquals("0 6227-747474", formatter.formatPhoneNumber("06227747474", "de"));
		assertEquals("+ 43 1 234 56 78", formatter.formatPhoneNumber("+4312345678", "at"));
		// Britain is absent from the custom XML but is still supported from the built-in data.
		assertTrue(formatter.isSupported("gb"));
	}
}
