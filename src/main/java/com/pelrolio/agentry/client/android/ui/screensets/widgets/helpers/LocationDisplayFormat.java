package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Class to format the gps longitude / latitude to degrees and decimal minutes
 * 
 */
public class LocationDisplayFormat
{

	/**
	 * Expected as "(lat,lon)". Latitude drops its first character and longitude its last. Without
	 * a comma, getLongitudeText throws.
	 */
	private String _displayText;

	public LocationDisplayFormat(String locationString)
	{
		_displayText = locationString;
	}

	public String getLatitudeText()
	{
		String latString = _displayText.split(",")[0];

		latString = latString.substring(1, latString.length());

		String retVal = new String();

		try
		{
			double latD = Double.parseDouble(latString);
			// Zero counts as south here, and as west for longitude.
			if (latD > 0)
			{
				retVal = "N ";
			}
			else
			{
				latD = -latD;
				retVal = "S ";
			}
			// Fractional degrees become minutes, so 37.5 gives "N 37° 30.0'".
			double minutesD = (latD - (int) latD) * 60;
			
			// Latitude or longitude minutes avoid more precision than 4 digits after the comma
			DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
			
			// US symbols keep the '.' separator that Double.valueOf parses back.
			minutesD = Double.valueOf(df.format(minutesD));
			
			retVal += (int) latD + "\u00B0 " + minutesD + "'";
		}
		catch (NumberFormatException nfe)
		{

		}

		// An unparsable number yields an empty string.
		return retVal;
	}

	public String getLongitudeText()
	{
		String latString = _displayText.split(",")[1];
		latString = latString.substring(0, latString.length() - 1);
		String retVal = new String();
		try
		{
			double latD = Double.parseDouble(latString);
			if (latD > 0)
			{
				retVal = "E ";
			}
			else
			{
				latD = -latD;
				retVal = "W ";
			}
			double minutesD = (latD - (int) latD) * 60;

			// Latitude or longitude minutes avoid more precision than 4 digits after the comma
			DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
			minutesD = Double.valueOf(df.format(minutesD));
			
			retVal += (int) latD + "\u00B0 " + minutesD + "'";
		}
		catch (NumberFormatException nfe)
		{

		}

		return retVal;
	}

}
