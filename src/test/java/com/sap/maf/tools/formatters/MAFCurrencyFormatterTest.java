/*
 * Checks the shared currency formatter under Robolectric: how amounts given as strings or numbers
 * get each currency's decimals, how long names come from loaded data and from a pattern-driven
 * format of a value map, how custom XML entries replace built-in ones, and which codes are
 * refused. setUp pins the default locale to US, resets the shared instance and clears its
 * localized flag, so no loaded data or flag carries over between tests. The static format methods
 * depend on data loaded through this instance, as unknownCodesAreRefused shows before and after
 * loading.
 */
package com.sap.maf.tools.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAFCurrencyFormatterTest {

	/**
	 * The instance from getInstance; the tests reach the shared state through it and through the
	 * class's static methods.
	 */
	private MAFCurrencyFormatter formatter;

	@Before
	public void setUp() throws Exception {
		// The expected strings use US grouping and the dollar sign;
		// formatsAmountsWithTheCurrencysDecimals switches the default to Germany, and this line
		// undoes that for the next test.
		Locale.setDefault(Locale.US);
		ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
		formatter = MAFCurrencyFormatter.getInstance(RuntimeEnvironment.getApplication());
		// Clears data loaded by an earlier test, so unknownCodesAreRefused can get the empty-data
		// message.
		formatter.reset();
		// Cleared so that awaitLocalized only sees a flag raised by this test's own load.
		MAFCurrencyFormatter.setLocalized(false);
	}

	/**
	 * Polls the static localized flag for up to 50 waits of 100 ms, about five seconds, holding
	 * the formatter's monitor as wait requires; a notify only ends one wait early, then the loop
	 * checks the flag again, and the final assert fails the test if it is still false.
	 */
	private void awaitLocalized() throws InterruptedException {
		synchronized (formatter) {
			for (int i = 0; i < 50 && !MAFCurrencyFormatter.isLocalized(); i++) {
				formatter.wait(100);
			}
		}
		assertTrue(MAFCurrencyFormatter.isLocalized());
	}

	@Test
	public void formatsAmountsWithTheCurrencysDecimals() throws Exception {
		formatter.initWithSAPXML();
		// a string amount is truncated to the minor unit
		assertEquals("1,234.56", MAFCurrencyFormatter.formatAmount("1234.5678", "USD"));
		// Input with a grouping comma is still read, and BHD keeps three decimals: .5678 is cut to
		// .567, not rounded to .568.
		assertEquals("1,234.567", MAFCurrencyFormatter.formatAmount("1,234.5678", "BHD"));
		// JPY has no minor unit, so 1234.99 becomes 1,234 by truncation.
		assertEquals("1,234", MAFCurrencyFormatter.formatAmount("1234.99", "JPY"));
		assertEquals("12", MAFCurrencyFormatter.formatAmount("12", "HUF"));
		// a number is rounded and loses its trailing zeros
		assertEquals("1,234.57", MAFCurrencyFormatter.formatAmount(1234.5678, "USD"));
		// Unlike formatCurrency, the numeric path drops trailing zeros: 1.10 prints as 1.1, not
		// 1.10.
		assertEquals("1.1", MAFCurrencyFormatter.formatAmount(1.10, "GBP"));
		// A number is rounded rather than cut: 1234.56 in JPY becomes 1,235.
		assertEquals("1,235", MAFCurrencyFormatter.formatAmount(1234.56, "JPY"));
		// with the currency: always the currency's decimals
		assertEquals("$1,234.50", MAFCurrencyFormatter.formatCurrency(1234.5, "USD"));
		assertEquals("¥1,235", MAFCurrencyFormatter.formatCurrency(1234.56, "JPY", Locale.US));
		assertEquals("BHD1.235", MAFCurrencyFormatter.formatCurrency(1.2346, "BHD", Locale.US));
		assertEquals("1.234,50\u00a0€", MAFCurrencyFormatter.formatCurrency(1234.5, "EUR", Locale.GERMANY));
		// getFormattedCurrency prints a whole amount without a fraction: 100.0 gives 100.
		assertEquals("100", formatter.getFormattedCurrency(100.0, Currency.getInstance("USD")));
		// Expected as 1.20 rather than 1.21; the double nearest 1.205 lies just below it.
		assertEquals("1.20", formatter.getFormattedCurrency(1.205, Currency.getInstance("USD")));
		assertEquals("-123,456.78", MAFCurrencyFormatter.formatAmount("-123456.78", "USD"));
		// The separators of getFormattedCurrency follow the default locale: 1234.5 in EUR prints
		// as 1.234,5 under Germany.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("1.234,5", formatter.getFormattedCurrency(1234.5, Currency.getInstance("EUR")));
		assertEquals("100", formatter.getFormattedCurrency(100.0, Currency.getInstance("EUR")));
	}

	@Test
	public void longNamesAreLocalizedFromTheirKeys() throws Exception {
		formatter.initWithSAPXML();
		// Long names are read only once the localized flag has been set.
		awaitLocalized();
		assertEquals("Euro", formatter.getLongName(Currency.getInstance("EUR")));
		assertEquals("Bahraini Dinar", formatter.getLongName(Currency.getInstance("BHD")));
		assertEquals("Swiss Franc", formatter.getLongName(Currency.getInstance("CHF")));

		Map<String, String> values = new HashMap<String, String>();
		values.put(MAFCurrencyFormatter.currencyCode, "GBP");
		values.put(MAFCurrencyFormatter.currencyValue, "1234.5");
		// parsePattern picks what format returns for the same map: the long name, the amount with
		// symbol and the currency's two decimals, or the bare amount with its trailing zero
		// dropped (1234.5 gives 1,234.5).
		formatter.parsePattern("LONGNAME");
		assertEquals("Pound Sterling", formatter.format(values));
		formatter.parsePattern("AMOUNTCURR");
		assertEquals("£1,234.50", formatter.format(values));
		formatter.parsePattern("AMOUNT");
		assertEquals("1,234.5", formatter.format(values));
	}

	@Test
	public void customDataOverridesBuiltInData() throws Exception {
		// USD gets a minor unit of 3 instead of its usual 2, GBP has an empty MINOR_UNIT, and QQQ
		// is no ISO 4217 code.
		String xml = "<ISO_CCY_CODES><ISO_CURRENCY><CURRENCY>Test Dollar</CURRENCY><ALPHABETIC_CODE>USD</ALPHABETIC_CODE>"
				+ "<MINOR_UNIT>3</MINOR_UNIT></ISO_CURRENCY><ISO_CURRENCY><CURRENCY>Kuwaiti Dinar</CURRENCY>"
				+ "<ALPHABETIC_CODE>KWD</ALPHABETIC_CODE><MINOR_UNIT>3</MINOR_UNIT></ISO_CURRENCY><ISO_CURRENCY>"
				+ "<CURRENCY>No Such</CURRENCY><ALPHABETIC_CODE>QQQ</ALPHABETIC_CODE><MINOR_UNIT>2</MINOR_UNIT></ISO_CURRENCY>"
				+ "<ISO_CURRENCY><CURRENCY>Test Pound</CURRENCY><ALPHABETIC_CODE>GBP</ALPHABETIC_CODE><MINOR_UNIT/></ISO_CURRENCY>"
				+ "</ISO_CCY_CODES>";
		formatter.initWithCustomXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// The custom minor unit replaces the built-in one: 1.23456 in USD is cut to 1.234.
		assertEquals("1.234", MAFCurrencyFormatter.formatAmount("1.23456", "USD"));
		assertEquals("0.125", MAFCurrencyFormatter.formatAmount("0.1259", "KWD"));
		assertEquals("Test Dollar", formatter.getLongName(Currency.getInstance("USD")));
		// an empty element: the entry is still stored, with the default minor unit
		assertEquals("Test Pound", formatter.getLongName(Currency.getInstance("GBP")));
		// Built-in codes absent from the custom XML, like EUR, remain supported, while the entry
		// for QQQ is not listed.
		assertTrue(formatter.getSupportedCurrencies().contains("EUR"));
		assertFalse(formatter.getSupportedCurrencies().contains("QQQ"));
	}

	@Test
	public void unknownCodesAreRefused() throws Exception {
		// Before any load, even a valid code fails with the empty-data message.
		assertRefused("USD", "Currency data is empty");
		formatter.initWithSAPXML();
		// XAU is refused after loading; lowercase usd is refused too, so codes are not
		// case-folded; a blank code gets the null-or-empty message, so whitespace counts as empty.
		assertRefused("XAU", "Currency ISO code XAU is invalid");
		assertRefused("usd", "Currency ISO code usd is invalid");
		assertRefused(" ", "Currency ISO code cannot be null or empty");
	}

	/**
	 * Fails the test if the code is accepted; otherwise requires an IllegalArgumentException with
	 * exactly that message.
	 */
	private void assertRefused(String code, String message) {
		try {
			MAFCurrencyFormatter.formatAmount("1", code);
			fail(code + " accepted");
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
