/*
 * Maps a client IP address to a locale string. The constructor fills a table from country codes to
 * locales and points at a country database file. Each getLocation call opens a reader on that
 * file, looks up the address's ISO country code and swaps it for the mapped locale when one
 * exists. A failure to open or query the database yields "en_EN". An unmapped country comes back
 * as its bare ISO code, for example "DE".
 */
package main;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CountryResponse;
import com.maxmind.geoip2.record.Country;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

public class GeoLocationService {

	private File dataBase;
	private HashMap<String, String> countriesToLocaleMap;
	
	public GeoLocationService() {
		countriesToLocaleMap = new HashMap<String, String>();
		
		init();
	}
	
	private void init() {
		countriesToLocaleMap.put("US", "en_EN");
		countriesToLocaleMap.put("GB", "en_EN");
		countriesToLocaleMap.put("TR", "tr_TR");
		countriesToLocaleMap.put("FR", "fr_FR");
		countriesToLocaleMap.put("FR", "fr_FR");
		countriesToLocaleMap.put("JP", "jp_JP");
		countriesToLocaleMap.put("KR", "kr_KR");
		
		dataBase = new File("GeoLite2-Country.mmdb");
	}
	
	public String getLocation(InetAddress ipAddress) {
		DatabaseReader reader = null;
		try {
			// A new reader is built from the file on every call, so the file is only read when a
			// lookup happens.
			reader = new DatabaseReader.Builder(dataBase).build();
		} catch (IOException e) {
			e.printStackTrace();
			return "en_EN";
		}
		
		CountryResponse response = null;
		try {
			response = reader.country(ipAddress);
		} catch (IOException e) {
			e.printStackTrace();
			return "en_EN";
		} catch (GeoIp2Exception e) {
			return "en_EN";
		}
		
		Country country = response.getCountry();
		
		String locale = country.getIsoCode();
		if (countriesToLocaleMap.containsKey(locale)) {
			locale = countriesToLocaleMap.get(locale);
		}
		
		return locale;
	}
	
}
