/*
 * Provides one shared helper object for an Android app: preference reads and writes backed by a
 * single SharedPreferences file, lenient text and number conversion, date and relative-time
 * formatting, distance calculation and labels, regex extraction, Base64 object serialization,
 * Bundle packing from maps, binding of small list panels, and share text and links. Many helpers
 * pass input through toText or toTextOr, so null and empty values become empty strings or a
 * default, and the numeric converters all parse through Double. Preference helpers need init to
 * have run, which getInstance does once before publishing the instance. Many methods call
 * getInstance() instead of using this, so they all work on that one preference handle. Search
 * history and search filter values are kept as comma-joined strings and read back by loadHistory
 * and buildSearchKeywords.
 */
package com.garvario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.profile.LabelValueItem;
import com.tools.garvario.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class AppUtils {
	/**
	 * Assigned only after init has run in getInstance; volatile so that other threads reading it
	 * through the double-checked lock see a fully set up object.
	 */
	private static volatile AppUtils instance = null;
	/**
	 * Seven weekday labels indexed with Sunday at 0, matching Calendar.DAY_OF_WEEK minus 1 as
	 * weekdayOf and showDateLabel index it.
	 */
	public String[] weekdayNames = new String[] { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };
	/**
	 * Set by init. Every getPref and putPref method dereferences it, so on an AppUtils built with
	 * new and never given init they throw NullPointerException.
	 */
	private SharedPreferences prefs;

	/**
	 * matches() requires the whole string to fit: a 1 followed by ten more digits, eleven digits
	 * in all. So "10000000000" passes, while the same digits with a space or + around them fail.
	 */
	public boolean isMobileNumber(String mobiles) {
		Pattern p = Pattern.compile("1[0-9]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * True only when the string stored under key "N" is exactly "Y"; a missing key falls back to
	 * the empty default and gives false.
	 */
	public boolean hasAcceptedTerms() {
		return getPrefString("N", "").equals("Y");
	}

	public int getPrefInt(String key, int defVal) {
		return this.prefs.getInt(key, defVal);
	}

	public String getPrefString(String key, String defVal) {
		return this.prefs.getString(key, defVal);
	}

	public boolean getPrefBoolean(String key, boolean defVal) {
		return this.prefs.getBoolean(key, defVal);
	}

	/**
	 * Copies the given pairs into a new raw ArrayList and drops null entries, so callers can pass
	 * optional pairs as null without filtering first.
	 */
	public ArrayList toPairList(BasicNameValuePair... staticData) {
		ArrayList nameValuePairs = new ArrayList();
		for (BasicNameValuePair csp : staticData) {
			if (csp != null) {
				nameValuePairs.add(csp);
			}
		}
		return nameValuePairs;
	}

	/**
	 * Hashes the UTF-8 bytes of s with MD5, writes each byte as two hex digits and uppercases the
	 * result, giving 32 characters; a byte of 0x0A becomes "0A".
	 */
	public String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		byte[] hash = digest.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255, so a negative byte does not
			// print as a long ffffff.. string; values below 16 give one hex digit and get the
			// leading zero.
			if (Integer.toHexString(0xFF & hash[i]).length() == 1)
				sb.append("0").append(Integer.toHexString(0xFF & hash[i]));
			else
				sb.append(Integer.toHexString(0xFF & hash[i]));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Trims the word and inserts it at the front only when it is non-empty and not already
	 * present, then saves the whole list under the key for its type. Types other than "life" and
	 * "groupon" leave both the list and storage untouched. The list is changed in place and also
	 * returned, so it must accept add at index 0.
	 */
	public List addHistory(List list, String word, String type) {
		word = toText(word);
		if ((!list.contains(word)) && (!word.equals(""))) {
			if (type.equals("life")) {
				list.add(0, word);
				saveList("lifewd", list);
			} else if (type.equals("groupon")) {
				list.add(0, word);
				saveList("gwd", list);
			}
		}
		return list;
	}

	/**
	 * Reads the comma-joined text written by saveList, splits it and reverses it so the newest
	 * word comes first. Example: stored "a,b," splits to [a, b], because String.split drops the
	 * trailing empty piece, and reverses to [b, a].
	 */
	public List loadHistory(String key) {
		String strFromSP = getInstance().getPrefString(key, "");
		String[] arrayFromStrFromSP = strFromSP.split(",");
		List listFromFromSP = new ArrayList();
		// Splitting "" would give a one-element list holding "", so an empty stored value is
		// turned into an empty list instead.
		if (strFromSP.equals(""))
			listFromFromSP = new ArrayList();
		else {
			listFromFromSP = Arrays.asList(arrayFromStrFromSP);
		}
		Collections.reverse(listFromFromSP);
		return listFromFromSP;
	}

	/**
	 * Scans text for bracketed tokens and, for each token equal to a label in AppConfig2.smileys,
	 * lays an ImageSpan of the drawable named by that item's value over the token. The drawable id
	 * is found by reflection on R.drawable using that name. The characters stay in the string; the
	 * span only covers them. Bounds run from (x1, y1) to the intrinsic size plus (x2, y2), so x2
	 * and y2 widen or shrink the image.
	 */
	public SpannableString buildEmojiSpannable(Context context, String text,
			int x1, int y1, int x2, int y2) {
		SpannableString spannableString = new SpannableString(text);
		int position1 = 0;
		int position2 = 0;
		Drawable d;
		ImageSpan span;
		while (position1 < text.length()) {
			// When no "[" remains from position1, or no "]" follows it, position1 only steps
			// forward one at a time until the loop ends.
			if ((text.indexOf("[", position1) == -1)
					|| (text.indexOf("]", text.indexOf("[", position1)) == -1)) {
				position1++;
				position2++;
			} else {
				// The token runs from the next "[" to the first "]" after it, both brackets
				// included; "[a[b]" forms one token "[a[b]".
				position1 = text.indexOf("[", position1);
				position2 = text.indexOf("]", position1);
				String emojiString = text.substring(position1, position2 + 1);
				String imgName = "";
				// The last matching label wins. With no match imgName stays empty,
				// getDeclaredField throws NoSuchFieldException, which is printed, and the token
				// stays plain text.
				for(LabelValueItem lvi : (List<LabelValueItem>) AppConfig2.smileys){
					if(lvi.getLabel().equals(emojiString)){
						imgName = lvi.getValue();
					}
				}
				try {
					int imgDrawableId = R.drawable.class.getDeclaredField(imgName).getInt(R.drawable.class); 
					d = context.getResources().getDrawable(imgDrawableId);
					if (d != null) {
						d.setBounds(x1, y1, d.getIntrinsicWidth() + x2,
								d.getIntrinsicHeight() + y2);
						span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
						spannableString.setSpan(span, position1, position2 + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
				}
				// Resumes after the closing bracket, so the next search starts past this token.
				position1 = position2 + 1;
				position2++;
			}
		}
		return spannableString;
	}

	/**
	 * Moves past one character from where the token starts: ("a:b", ":") gives "b". A token that
	 * is absent or at position 0 returns text unchanged.
	 */
	public String substringAfter(String text, String token) {
		String subStr = "";
		int idx = text.indexOf(token);
		if (idx > 0) {
			idx++;
			subStr = text.substring(idx, text.length());
		} else {
			subStr = text;
		}
		return subStr;
	}

	/**
	 * separator is a regular expression, so "." or "|" must be escaped. Empty text gives an empty
	 * ArrayList rather than one empty element; a non-empty result is an Arrays.asList view of the
	 * split array.
	 */
	public List splitToList(String text, String separator) {
		String[] arrayFromStr = text.split(separator);
		List listFromStr = new ArrayList();
		if (text.equals(""))
			listFromStr = new ArrayList();
		else {
			listFromStr = Arrays.asList(arrayFromStr);
		}
		return listFromStr;
	}

	/**
	 * Same as splitToList with a fixed comma separator.
	 */
	public List splitCommaToList(String text) {
		String[] arrayFromStr = text.split(",");
		List listFromStr = new ArrayList();
		if (text.equals(""))
			listFromStr = new ArrayList();
		else {
			listFromStr = Arrays.asList(arrayFromStr);
		}
		return listFromStr;
	}

	/**
	 * Scales a size laid out for a 480-pixel-wide screen in proportion to the current width: on a
	 * 720-wide screen, 10 becomes 15.0. A width of zero or less, or of 11480 or more, keeps the
	 * ratio at 1.
	 */
	public float scaleByScreen(int size) {
		float ratio = 1;
		if ((GarvarioApp.screenWidth > 0) && (GarvarioApp.screenWidth < 11480)) {
			ratio = new Float(GarvarioApp.screenWidth).floatValue() / 480;
		}
		return size * ratio;
	}

	/**
	 * Picks a fixed id by substring match on domain, tested in the order shown; a domain
	 * containing neither string gives "". A null domain throws NullPointerException.
	 */
	public String getPartnerId(String domain) {
		String partnerId = "";
		if (domain.indexOf("zhuna") >= 0)
			partnerId = "493697";
		else if (domain.indexOf("17u") >= 0)
			partnerId = "26474680";
		return partnerId;
	}

	/** Lists are held newest first and written oldest first, the order loadHistory reverses. */
	public void saveList(String key, List list) {
		StringBuffer sb = new StringBuffer("");

		// Walking from the last index down writes list [b, a] as "a,b,", with a comma after every
		// element including the last.
		for (int i = list.size() - 1; i >= 0; i--) {
			sb.append((String) list.get(i)).append(",");
		}
		getInstance().putPrefString(key, sb.toString());
	}

	/**
	 * Writes the object with Java serialization into a byte buffer and returns it as Base64 with
	 * NO_WRAP, so the result is one line that fits in a preference string. The object and
	 * everything it references must be Serializable; an IOException is printed and whatever bytes
	 * were written before it are still encoded.
	 */
	public String serialize(Object object) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			// 序列化
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// flush moves ObjectOutputStream's internal buffer into baos so that toByteArray below
			// sees every byte.
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}
		// 编码
		String serStr = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.NO_WRAP));
		return serStr;

	}

	/**
	 * Reverses serialize: Base64-decodes the string and reads one object back. A
	 * ClassNotFoundException or IOException is swallowed and null is returned, and callers cast
	 * the result to the type they stored.
	 */
	public Object deserialize(String serialized) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			// 解码
			byte[] bytes = android.util.Base64.decode(serialized.getBytes(), android.util.Base64.DEFAULT);

			// 反序列化
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (bais != null)
					bais.close();
				if (ois != null)
					ois.close();

			} catch (IOException e) {
			}
		}
		return object;
	}

	/**
	 * Joins four stored search fields in a fixed order, turning commas into spaces, and trims the
	 * ends. No separator is added between fields, so a stored "a,b," contributes "a b " and the
	 * next field follows straight after it.
	 */
	public String buildSearchKeywords() {
		String keyBrand = getInstance().getPrefString("hkeybrand", "");
		String keyHbrand = getInstance().getPrefString("hkeyhbrand", "");
		String keyBzzone = getInstance().getPrefString("hkeybzzone", "");
		String keyWd = getInstance().getPrefString("hsearchwd", "");
		String keywords = keyBrand.replaceAll(",", " ")
				+ keyHbrand.replaceAll(",", " ")
				+ keyBzzone.replaceAll(",", " ") + keyWd.replaceAll(",", " ");
		return keywords.trim();
	}

	/**
	 * Returns text from index from onward only when text is longer than from; otherwise the
	 * trimmed text comes back whole, so "abc" with from 3 or from 5 stays "abc". Null gives "".
	 */
	public String substringFrom(String text, int from) {
		text = toText(text);
		if (text.length() > from)
			text = text.substring(from, text.length());
		return text;
	}

	/**
	 * Cuts only when text is longer than to: "abcdef" with 1 and 3 gives "bc", while "abc" with 1
	 * and 3 stays "abc" because its length 3 is not greater than 3.
	 */
	public String substringRange(String text, int from, int to) {
		text = toText(text);
		if (text.length() > to)
			text = text.substring(from, to);
		return text;
	}

	/**
	 * Falls back to def when the value's text is empty, blank, "0" or "0.0"; other spellings of
	 * zero such as "00" or "0.00" are kept as they are.
	 */
	public String valueOrDefault(Object value, String def) {
		String text = toText(value);
		if ((text.equals("")) || (text.trim().length() == 0)
				|| (text.equals("0")) || (text.equals("0.0")))
			text = def;
		return text;
	}

	public int getPriceRangeCode(String discountStr) {
		double discount = toDouble(discountStr).doubleValue();
		int priceRangeCode = 14;
		switch ((int) (10.0D * discount)) {
		case 10:
			priceRangeCode = 15;
			break;
		case 5:
			priceRangeCode = 16;
			break;
		case 1:
			priceRangeCode = 18;
			break;
		case 20:
		case 30:
		case 50:
			priceRangeCode = 14;
			break;
		case 100:
		case 150:
			priceRangeCode = 13;
			break;
		default:
			priceRangeCode = 12;
		}
		return priceRangeCode;
	}

	/**
	 * find() accepts the pattern anywhere in text, so "open 9:00-21:00 daily" is true; only whole
	 * hours match, so "9:30-21:00" is false.
	 */
	public boolean isTimeRange(String text) {
		Pattern p = Pattern.compile("\\d{1,2}:00-\\d{1,2}:00");
		Matcher m = p.matcher(text);
		return m.find();
	}

	/**
	 * Keeps overwriting with each match as find() advances, so the trimmed last match is returned,
	 * or "" when nothing matches. patternStr is compiled as a regex on every call.
	 */
	public String lastMatch(String text, String patternStr) {
		String residueStr = "";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(text);
		while (m.find()) {
			residueStr = m.group().trim();
		}
		return residueStr;
	}

	/**
	 * Collects every match in order, trimmed. At each position the alternatives are tried left to
	 * right, so a run of 7 to 11 digits is taken first, and a 12-digit run yields its first 11
	 * digits. The 400/800 branch wins where hyphens break the digits: "call 400-123-4567" gives
	 * "400-123-4567".
	 */
	public String[] extractPhoneNumbers(String text) {
		List telnofromtel = new ArrayList();
		String regex = "[0-9]{7,11}|1[0-9]\\d{9}|(400|800)([0-9\\-]{7,10})";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		while (m.find()) {
			telnofromtel.add(m.group().trim());
		}
		return (String[]) telnofromtel.toArray(new String[telnofromtel.size()]);
	}

	/**
	 * The pattern takes an optional minus and one to nine digits; the last such match goes through
	 * toInt, so "d-3" gives -3 and "a12b7" gives 7. Text with no digits leaves residueStr empty
	 * and toInt returns 0.
	 */
	public int parseDistanceCode(String distCode) {
		String residueStr = "";
		String patternStr = "(|-)\\d{1,9}";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(distCode);
		while (m.find()) {
			residueStr = m.group().trim();
		}
		return toInt(residueStr).intValue();
	}

	/**
	 * Returns the last "chatting...jpg" span, trimmed; the reluctant .*? makes each match end at
	 * the first following "jpg". No match gives "".
	 */
	public String extractChattingImage(String text) {
		String residueStr = "";
		String patternStr = "chatting(.*?).jpg";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(text);
		while (m.find()) {
			residueStr = m.group().trim();
		}
		return toText(residueStr);
	}

	/**
	 * True when msg contains the fixed phrase anywhere; msg must not be null.
	 */
	public boolean isUnauthorizedMessage(String msg) {
		Pattern p = Pattern.compile("你所访问的接口未经授权");
		Matcher m = p.matcher(msg);
		return m.find();
	}

	/**
	 * Parses both as yyyy-MM-dd and divides the millisecond difference by one day, truncating
	 * toward zero: d2 two days after d1 gives 2, and d2 before d1 gives a negative count. Text
	 * that fails to parse becomes the current moment through parseDate.
	 */
	public int daysBetween(String d1, String d2) {
		Date date1 = parseDate(d1);
		Date date2 = parseDate(d2);
		long days = (date2.getTime() - date1.getTime()) / 86400000L;
		return (int) days;
	}

	/**
	 * Like lastMatch but keeps every trimmed match in order; value goes through toText, so null
	 * searches the empty string and returns an empty array.
	 */
	public String[] findAllMatches(Object value, String patternStr) {
		List matchedStr = new ArrayList();
		String text = toText(value);
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(text);
		while (m.find()) {
			matchedStr.add(m.group().trim());
		}
		return (String[]) matchedStr.toArray(new String[matchedStr.size()]);
	}

	/**
	 * Scales degrees by one million and truncates to int: 1.5 becomes 1500000. Null or empty gives
	 * 0.
	 */
	public int toMicroDegrees(Object distance) {
		return (int) (toDouble(distance).doubleValue() * 1000000.0D);
	}

	/**
	 * Pairs a string-array resource with an int-array resource by index into a map of key to
	 * Integer. The int array must be at least as long as the key array, and a repeated key keeps
	 * the later value.
	 */
	public HashMap buildMapFromArrays(int idRes4Key, int idRes4Val) {
		String[] keys = GarvarioApp.instance.getApplicationContext().getResources()
				.getStringArray(idRes4Key);
		int[] vals = GarvarioApp.instance.getApplicationContext().getResources()
				.getIntArray(idRes4Val);
		HashMap hm = new HashMap();
		for (int i = 0; i < keys.length; i++) {
			hm.put(keys[i], Integer.valueOf(vals[i]));
		}
		return hm;
	}

	/**
	 * Empties the four fields buildSearchKeywords reads and resets the star and distance filters
	 * to their unrestricted labels, which starLevelParam and distanceParam turn into "" and
	 * "15.0".
	 */
	public void clearSearchFilters() {
		getInstance().putPrefString("hkeybrand", "");
		getInstance().putPrefString("hkeyhbrand", "");
		getInstance().putPrefString("hkeybzzone", "");
		getInstance().putPrefString("hsearchwd", "");
		getInstance().putPrefString("hkeystar", "星级不限");
		getInstance().putPrefString("hkeydist", "距离不限");
	}

	/**
	 * Turns the year, month and day characters into hyphens so that form and yyyy-MM-dd both split
	 * on "-"; the trailing hyphen left after the day character disappears in split. The count
	 * treats years as 365 days and months as 31: year 2, month 1, day 3 gives 2*365 + 1*31 + 3 =
	 * 764. Anything not splitting into three parts gives 0.
	 */
	public int dateToDayCount(Object date) {
		String text = toText(date);
		text = text.replace("年", "-").replace("月", "-").replace("日", "-");
		String[] dates = text.split("-");
		if (dates.length == 3) {
			return getInstance().toInt(dates[0]).intValue() * 365
					+ getInstance().toInt(dates[1]).intValue() * 31
					+ getInstance().toInt(dates[2]).intValue();
		}
		return 0;
	}

	public Date now() {
		return new Date();
	}

	public Date addDays(Date dt, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// The calendar is lenient, so overflow rolls into the next month: Jan 30 plus 5 days is
		// Feb 4.
		c.set(Calendar.DATE, c.get(Calendar.DATE) + days);
		return c.getTime();
	}

	/**
	 * Formats in the default time zone as yyyy-MM-dd, the form parseDate reads. A new formatter
	 * per call avoids sharing a SimpleDateFormat, which is not thread-safe.
	 */
	public String formatDate(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dt);
	}

	public long currentTimeMillis() {
		return new Date().getTime();
	}

	/**
	 * Returns a TreeMap ordered by MapValueComparator, so iterating gives keys with larger values
	 * first. Lookups in the result also go through that comparator, which reads values from the
	 * source map; a key absent from it compares as value 0.
	 */
	public TreeMap sortByValueDesc(HashMap map) {
		MapValueComparator bvc = new MapValueComparator(map);
		TreeMap sorted_map = new TreeMap(bvc);
		sorted_map.putAll(map);
		return sorted_map;
	}

	/**
	 * Parses a leading yyyy-MM-dd date at local midnight. Text that fails to parse falls back to
	 * the current moment, which carries today's time of day rather than midnight.
	 */
	public Date parseDate(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			date = new Date();
		}
		return date;
	}

	/**
	 * For a three-part yyyy-MM-dd string, returns a fixed label when it equals today's formatted
	 * date and otherwise drops the year, keeping "MM-dd". Other strings come back unchanged.
	 */
	public String shortDate(String date) {
		String[] dateArray = date.split("-");
		if (dateArray.length == 3) {
			if (date.equals(formatDate(new Date()))) {
				date = "今天";
			} else
				date = dateArray[1] + "-" + dateArray[2];
		}
		return date;
	}

	/**
	 * Text that fails to parse falls back to the current moment through parseDate, so it yields
	 * today's weekday label.
	 */
	public String weekdayOf(String date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(date));
		return weekdayNames[(cal.get(Calendar.DAY_OF_WEEK) - 1)];
	}

	public Timestamp nowTimestamp() {
		return new Timestamp(new Date().getTime());
	}

	/**
	 * toDate is an epoch time in milliseconds, as text. The gap is turned into seconds and then
	 * whole days when at least one day remains; anything shorter, including a time already past,
	 * reports "1". Example: 36 hours ahead is 129600 seconds, giving "1"; 50 hours is 180000
	 * seconds, giving "2".
	 */
	public String daysUntil(String toDate) {
		long currentDate = nowTimestamp().getTime();
		long millisec = (toLong(toDate).longValue() - currentDate) / 1000L;
		int days = (int) millisec;
		if (millisec >= 86400L)
			days /= 86400;
		else {
			days = 1;
		}
		return String.valueOf(days);
	}

	/**
	 * commentTime is epoch milliseconds as text. The elapsed seconds choose one unit, divided by
	 * 60, 3600, 86400, a 30-day month or a 365-day year and truncated. Example: 7200 seconds falls
	 * in the hour band and gives 2 with the hour suffix. Zero or negative elapsed time, as for a
	 * future timestamp, gives the just-now text.
	 */
	public String timeAgo(String commentTime) {
		String commentTimeDesc = "";
		long seconds = (nowTimestamp().getTime() - toLong(commentTime)
				.longValue()) / 1000L;
		if (seconds < 60L) {
			commentTimeDesc = (int) seconds <= 0 ? "就在刚才" : (int) seconds + "秒前";
		} else if ((seconds >= 60L) && (seconds < 3600L)) {
			commentTimeDesc = (int) seconds / 60 + "分钟前";
		} else if ((seconds >= 3600L) && (seconds < 86400L)) {
			commentTimeDesc = (int) seconds / 3600 + "小时前";
		} else if ((seconds >= 86400L) && (seconds < 2592000L)) {
			commentTimeDesc = (int) seconds / 86400 + "天前";
		} else if ((seconds >= 2592000L) && (seconds < 31536000L)) {
			commentTimeDesc = (int) seconds / 2592000 + "月前";
		} else if (seconds >= 31536000L) {
			commentTimeDesc = (int) seconds / 31536000 + "年前";
		}

		return commentTimeDesc.trim();
	}

	public String showDateLabel(String date, int dayDiff) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(date));
		// DAY_OF_WEEK has Sunday as 1. Subtracting 1 makes Sunday 0, to index weekdayNames.
		int dateIndex4FilmDate = cal.get(Calendar.DAY_OF_WEEK) - 1;
		cal.setTime(now());
		int dateIndex4CurrentDate = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// Remaps today so Monday is 1 and Sunday is 7. The sum with dayDiff then tells whether
		// the date falls in this Monday-based week or the next. Example: Friday (5) plus 3 is 8,
		// so the label starts with "下".
		dateIndex4CurrentDate = dateIndex4CurrentDate == 0 ? 7
				: dateIndex4CurrentDate;

		String label = "";
		// An empty date gives an empty label. dayDiff is used as the caller passes it and is not
		// worked out from date; past 14 the full date string is shown with the suffix.
		if ("".equals(date))
			label = "";
		else if (dateIndex4CurrentDate + dayDiff <= 7)
			label = "本" + this.weekdayNames[dateIndex4FilmDate] + "上映";
		else if ((dateIndex4CurrentDate + dayDiff <= 14)
				&& (dateIndex4CurrentDate + dayDiff > 7)) {
			label = "下" + this.weekdayNames[dateIndex4FilmDate] + "上映";
		} else
			label = date + "上映";

		return label;
	}
	
	/**
	 * True for an empty string or a date before today; both sides are parsed as yyyy-MM-dd
	 * midnights, so today itself gives false. Text that fails to parse becomes the current moment,
	 * which is later than today's midnight, so it also gives false.
	 */
	public boolean isBeforeToday(String dateString){
		String dateNow = formatDate(new Date());
		return ((dateString.equals(""))||(parseDate(dateString).getTime() - parseDate(dateNow).getTime()) < 0);
	}
	
	/**
	 * Maps an exact grade label to a star drawable; any other label returns 0, which is not a
	 * valid resource id and should be read as no icon.
	 */
	public int starIcon(String grade){
		int roomStarIcon = 0;
		if(grade.equals("经济型"))
			roomStarIcon = R.drawable.star60;
		else if(grade.equals("二星级酒店"))
			roomStarIcon = R.drawable.star20;
		else if(grade.equals("三星级酒店"))
			roomStarIcon = R.drawable.star30;
		else if(grade.equals("四星级酒店"))
			roomStarIcon = R.drawable.star40;
		else if(grade.equals("五星级酒店"))
			roomStarIcon = R.drawable.star50;
		
		return roomStarIcon;
	}

	/**
	 * Returns "" when xpos2 is zero; otherwise distanceMeters minus 100 picks the output: above
	 * 1000 as kilometres with one decimal, below 0 as a fixed 30 metres, else whole metres.
	 * Example: a raw 2460 m becomes 2360 and prints "2.4" with the kilometre unit. The Double
	 * arguments are unboxed, so a null one throws NullPointerException.
	 */
	public String distanceText(Double xpos, Double ypos, Double xpos2,
			Double ypos2, String defaultVal) {

		if (xpos2 == 0.0D) {
			defaultVal = "";
		} else {
			DecimalFormat format = new DecimalFormat("0.0");
			long distance = distanceMeters(xpos, ypos, xpos2, ypos2) - 100L;
			if (distance > 1000L) {
				defaultVal = format.format(distance * 1.0D / 1000.0D) + "千米";
			} else if (distance < 0L)
				defaultVal = ""
						+ (new StringBuilder().append("").append(30).append("米")
								.toString());
			else
				defaultVal = distance + "米";
		}
		return defaultVal;
	}

	/**
	 * Hides the more-link and spinner, hides the whole panel when relcnt in superItem is zero,
	 * then fills up to five slots in list order and sets the title. Binding still runs after the
	 * panel is hidden, and slots past the end of the list keep whatever they showed before.
	 */
	public void bindActivityList(String actTitle, String superItem,
			List hashmaplist, LinearLayout actPanel, TextView actTitleText,
			TextView actTitleMore, ProgressBar actProgressBar,
			TextView actItemTextView1, LinearLayout actItemBlock1,
			RecyclingImageView actItemImage1, TextView actItemTextView2,
			LinearLayout actItemBlock2, RecyclingImageView actItemImage2,
			TextView actItemTextView3, LinearLayout actItemBlock3,
			RecyclingImageView actItemImage3, TextView actItemTextView4,
			LinearLayout actItemBlock4, RecyclingImageView actItemImage4,
			TextView actItemTextView5, LinearLayout actItemBlock5,
			RecyclingImageView actItemImage5, ImageLoader imageLoader) {
		int idx = -1;

		actTitleMore.setVisibility(View.GONE);
		actProgressBar.setVisibility(View.GONE);
		if (getInstance().toInt(JsonUtil.getInstance().getValue(superItem, "relcnt")).intValue() == 0) {
			actPanel.setVisibility(View.GONE);
		}
		for (int i = 0; i < hashmaplist.size(); i++) {
			idx++;
			HashMap hm = (HashMap) hashmaplist.get(i);
			switch (idx) {
			case 0:
				bindItemWithImage(actItemBlock1, actItemImage1, actItemTextView1, hm, imageLoader);
				break;
			case 1:
				bindItemWithImage(actItemBlock2, actItemImage2, actItemTextView2, hm, imageLoader);
				break;
			case 2:
				bindItemWithImage(actItemBlock3, actItemImage3, actItemTextView3, hm, imageLoader);
				break;
			case 3:
				bindItemWithImage(actItemBlock4, actItemImage4, actItemTextView4, hm, imageLoader);
				break;
			case 4:
				bindItemWithImage(actItemBlock5, actItemImage5, actItemTextView5, hm, imageLoader);
				break;
			}

			// idx equals i here, so the loop stops after the fifth item even when the list is
			// longer.
			if (idx == 4) {
				break;
			}
		}

		actTitleText.setText(actTitle);
	}
	/**
	 * Hides the view for an empty URL; otherwise asks the loader for a width-by-height image.
	 */
	private void loadImage(String url, RecyclingImageView imageView, int width, int height, int padding, ImageLoader imageLoader){
		if ("".equals(url))
			imageView.setVisibility(View.GONE);
		else
			imageLoader.loadImage(url, imageView, width, height, true);
	}
	/**
	 * Hides the more-link and spinner, hides the panel when imgcnt in superItem is zero, then
	 * loads img1 to img4 into the first four views at 100 by 100 and hides each view whose URL is
	 * empty.
	 */
	public void bindImageGrid(String imgTitle, String superItem,
			TextView imgTitleMore, TextView imgTitleText,
			ProgressBar imgProgressBar, LinearLayout imgPanel,
			RecyclingImageView imgItemImage1, RecyclingImageView imgItemImage2,
			RecyclingImageView imgItemImage3, RecyclingImageView imgItemImage4,
			RecyclingImageView imgItemImage5, ImageLoader imageLoader) {
		String img1 = "";
		String img2 = "";
		String img3 = "";
		String img4 = "";
		imgTitleMore.setVisibility(View.GONE);
		imgProgressBar.setVisibility(View.GONE);
		if (getInstance().toInt(JsonUtil.getInstance().getValue(superItem, "imgcnt")).intValue() == 0) {
			imgPanel.setVisibility(View.GONE);
		}
		
		img1 = getInstance().toText(JsonUtil.getInstance().getValue(superItem, "img1"));
		loadImage(img1, imgItemImage1, 100, 100, 0, imageLoader);
		
		img2 = getInstance().toText(JsonUtil.getInstance().getValue(superItem, "img2"));
		loadImage(img2, imgItemImage2, 100, 100, 0, imageLoader);
		
		img3 = getInstance().toText(JsonUtil.getInstance().getValue(superItem, "img3"));
		loadImage(img3, imgItemImage3, 100, 100, 0, imageLoader);
		
		img4 = getInstance().toText(JsonUtil.getInstance().getValue(superItem, "img4"));
		loadImage(img4, imgItemImage4, 100, 100, 0, imageLoader);

		imgTitleText.setText(imgTitle);
	}

	/**
	 * Shows the block with the description and a 64 by 64 image when the map has a non-empty
	 * description, and otherwise hides it, so a reused slot is reset either way.
	 */
	private void bindItemWithImage(LinearLayout itemBlock,
			RecyclingImageView itemImage, TextView itemTextView, HashMap hm, ImageLoader imageLoader) {
		String strDescription = toText(hm.get("description"));
		if ("".equals(strDescription)) {
			itemBlock.setVisibility(View.GONE);
		} else {
			itemBlock.setVisibility(View.VISIBLE);
			itemTextView.setText(toText(hm.get("description")));
			imageLoader.loadImage(toText(hm.get("imglink")),
					itemImage, 64, 64, true);
		}
	}

	/**
	 * Picks up to three comments for three slots. An item qualifies when its description is longer
	 * than 10 characters or it is among the last three items, so short comments still fill slots
	 * near the end. Example: five items with lengths 4, 20, 3, 5, 30: index 1 qualifies by length,
	 * index 2 because 5 - 2 = 3, and index 3 likewise, filling all three slots.
	 */
	public void bindCommentList(String commentTitle, String strList,
			String superItem, List hashmaplist, TextView commentTitleMore,
			ProgressBar commentProgressBar, LinearLayout commentPanel,
			LinearLayout commentItemBlock1, LinearLayout commentItemBlock2,
			LinearLayout commentItemBlock3,
			RecyclingImageView commentItemImage1,
			RecyclingImageView commentItemImage2,
			RecyclingImageView commentItemImage3, TextView commentTitleText,
			TextView commentMore, TextView commentItemTextView1,
			TextView commentItemTextView2, TextView commentItemTextView3,
			ImageLoader imageLoader) {
		commentTitleMore.setVisibility(View.GONE);
		commentProgressBar.setVisibility(View.GONE);
		if (getInstance().toInt(JsonUtil.getInstance().getValue(superItem, "commcnt"))
				.intValue() == 0) {
			commentPanel.setVisibility(View.GONE);
		}
		int i = 0;
		int j = 0;
		for (; i < hashmaplist.size();) {
			HashMap hm = (HashMap) hashmaplist.get(i);
			if ((toText(hm.get("description")).length() > 10)
					|| (hashmaplist.size() - i <= 3)) {
				j++;
				switch (j) {
				case 1:
					bindItemWithImage(commentItemBlock1, commentItemImage1,
							commentItemTextView1, hm, imageLoader);
					break;
				case 2:
					bindItemWithImage(commentItemBlock2, commentItemImage2,
							commentItemTextView2, hm, imageLoader);
					break;
				case 3:
					bindItemWithImage(commentItemBlock3, commentItemImage3,
							commentItemTextView3, hm, imageLoader);
					break;
				}

				if (j == 3) {
					break;
				}
			}

			i++;
		}

		commentTitleText.setText(commentTitle);
		// The footer shows the commcnt count, 0 when missing, and is made visible even when the
		// panel above was hidden.
		commentMore.setText("查看全部"
				+ getInstance().toInt(JsonUtil.getInstance().getValue(superItem,
						"commcnt")) + "条评论");
		commentMore.setVisibility(View.VISIBLE);
	}
	/**
	 * Copies performance fields into the bundle as trimmed strings, with missing ones as "", and
	 * returns the same bundle for chaining.
	 */
	public Bundle putPerformanceExtras(Bundle bundle, HashMap data){
		bundle.putString("perName", toText(data.get("perName")));
		bundle.putString("perid", toText(data.get("perid")));
		bundle.putString("price", toText(data.get("price")));
		bundle.putString("changguan", toText(data.get("changguan")));
		bundle.putString("perdate", toText(data.get("perdate")));
		bundle.putString("perimg", toText(data.get("perimg")));
		bundle.putString("fromlink", toText(data.get("fromlink")));
		bundle.putString("perCity", toText(data.get("perCity")));
		bundle.putString("perdate", toText(data.get("perdate")));
		bundle.putString("fromlink", toText(data.get("fromlink")));
		return bundle;
	}
	/**
	 * Copies activity fields as trimmed strings, puts the image base path before smallimg, joins
	 * start and end times with " ~ ", and stores under "date" the day count daysUntil gives for
	 * endtimelong.
	 */
	public Bundle putActivityExtras(Bundle bundle, HashMap data){
		bundle.putString("title", toText(data.get("title")));
		bundle.putString("address", toText(data.get("address")));
		bundle.putString("wishers", toText(data.get("wishers")));
		bundle.putString("participants", toText(data.get("participants")));

		bundle.putString("id", toText(data.get("id")));
		bundle.putString("name", toText(data.get("name")));
		bundle.putString("bxpos", toText(data.get("bxpos")));
		bundle.putString("bypos", toText(data.get("bypos")));

		bundle.putString("content", toText(data.get("content")));
		bundle.putString("relids", toText(data.get("relids")));
		bundle.putString("smallimg", "http://image.sample-app.example/cactivity/"
				+ toText(data.get("smallimg")));
		bundle.putString("price", toText(data.get("price")));
		bundle.putString("time", toText(data.get("starttime")) + " ~ "
				+ toText(data.get("endtime")));
		bundle.putString("date",getInstance().daysUntil(toText(data.get("endtimelong"))));
		return bundle;
	}
	/**
	 * Mostly trimmed strings; xiaofei goes through toInt, so "35.8" is stored as "35" and a
	 * missing value as "0".
	 */
	public Bundle putShopExtras(Bundle bundle, HashMap data){
		bundle.putString("totalcomm",
				toText(data.get("totalcomm")));
		bundle.putString("pagecomm",
				toText(data.get("pagecomm")));
		bundle.putString("shoplink",
				toText(data.get("shoplink")));
		bundle.putString("shopname",
				toText(data.get("shopname")));
		bundle.putString("shop", toText(data.get("shop")));
		bundle.putString("star", toText(data.get("star")));
		bundle.putString("xiaofei",
				String.valueOf(getInstance().toInt(data.get("xiaofei"))));
		bundle.putString("bxpos", toText(data.get("bxpos")));
		bundle.putString("bypos", toText(data.get("bypos")));
		bundle.putString("traffic",
				toText(data.get("traffic")));
		bundle.putString("address",
				toText(data.get("address")));
		bundle.putString("businesstime",
				toText(data.get("businesstime")));
		bundle.putString("suggest",
				toText(data.get("suggest")));
		bundle.putString("telno", toText(data.get("telno")));
		bundle.putString("subtype",
				toText(data.get("subtype")));
		bundle.putString("uniqueid",
				toText(data.get("uniqueid")));
		bundle.putString("xpos", toText(data.get("xpos")));
		bundle.putString("ypos", toText(data.get("ypos")));
		bundle.putString("description",
				toText(data.get("description")));
		return bundle;
	}
	/**
	 * commcnt and imgcnt are stored as ints through toInt, 0 when missing or empty; non-numeric
	 * text there throws NumberFormatException.
	 */
	public Bundle putHotelExtras(Bundle bundle, HashMap data){
		bundle.putString("hotelbxpos",
				toText(data.get("hotelbxpos")));
		bundle.putString("hotelbypos",
				toText(data.get("hotelbypos")));
		bundle.putString("hotelpgid",
				toText(data.get("hotelpgid")));
		bundle.putString("hotelname",
				toText(data.get("hotelname")));
		bundle.putInt("commcnt",
				toInt(data.get("commcnt")));
		bundle.putInt("imgcnt", toInt(data.get("imgcnt")));
		bundle.putString("basename",
				toText(data.get("basename")));
		bundle.putString("lowestprice",
				toText(data.get("lowestprice")));
		return bundle;
	}
	/**
	 * Builds a OnekeyShare dialog from the data map. The text comes from buildShareText; after the
	 * buffer is cleared, buildShareUrl fills it with the link used for the title link, URL and
	 * site link. silent is passed through, and a null platName leaves the choice of platform to
	 * the share UI.
	 */
	public void shareContent(boolean silent, String platName, HashMap data){
		OnekeyShare oks = new OnekeyShare();
		StringBuffer shareSb = new StringBuffer();
		buildShareText(data, shareSb);
		oks.setNotification(R.drawable.icon, "乐逛");
		oks.setAddress("");
		oks.setTitle(AppUtils.getInstance().toText(data.get("sharetitle")));
		oks.setText(shareSb.toString());
		// the same buffer is reused for the share link
		shareSb.delete(0, shareSb.length());
		buildShareUrl(data, shareSb);
		oks.setTitleUrl(shareSb.toString());
		oks.setImageUrl(AppUtils.getInstance().toText(data.get("shareimg")));
		oks.setUrl(shareSb.toString());
		oks.setSite("乐逛");
		oks.setSiteUrl(shareSb.toString());
		oks.setSilent(silent);
		if(platName != null){
			oks.setPlatform(platName);
		}
		oks.show(GarvarioApp.instance.getApplicationContext());
	}
	/**
	 * Appends a message chosen by the "type" entry. Each of the seven known types writes its own
	 * template with CRLF line breaks, and most end with a detail link from the matching URL
	 * builder. A missing or unknown type appends nothing.
	 */
	public void buildShareText(HashMap data, StringBuffer shareSb){
		if (toText(data.get("type")).equals("life")) {
			shareSb.append("我在乐逛发现的一家好吃地方<<");
			shareSb.append(getInstance().toText(data.get("name")));
			shareSb.append(">>\r\n");
			shareSb.append("地址：");
			shareSb.append(getInstance().toText(data.get("addr")));
			shareSb.append("\r\n");
			shareSb.append("电话：");
			shareSb.append(getInstance().toText(data.get("tel")));
			shareSb.append(""+getInstance().toText(data.get("sharesubtype")));
			shareSb.append("\r\n");
			shareSb.append("人均约" +getInstance().toText(data.get("shareprice")));
			shareSb.append("\r\n");
			shareSb.append("详情：");
			shareSb.append(getInstance().lifeUrl(getInstance().toText(data.get("uniqueid"))));
			shareSb.append("\r\n");
			shareSb.append("一起去吧?");
		} else if (toText(data.get("type")).equals("movie")) {
			shareSb.append("我在乐逛发现一部好看的电影<<");
			shareSb.append(getInstance().toText(data.get("name")));
			shareSb.append(">>\r\n");
			shareSb.append("时长：");
			shareSb.append(getInstance().toText(data.get("sharedur")));
			shareSb.append("\r\n");
			shareSb.append("演员：");
			shareSb.append(getInstance().toText(data.get("shareact")));
			shareSb.append("\r\n");

			shareSb.append("详情：");
			// The movie fields are cast to String rather than passed through toText, so a value of
			// another type throws ClassCastException here.
			shareSb.append(getInstance().movieUrl(
					(String) data.get("uniqueid"),
					(String) data.get("sharecity"),
					(String) data.get("sharedate"),
					(String) data.get("sharelatermv")));
			shareSb.append("\r\n");
			shareSb.append("要不要一起去看?");

		} else if (toText(data.get("type")).equals("groupon")) {
			shareSb.append("我在乐逛发现一个不错的团购哦，您也来看看吧。仅售");
			shareSb.append(getInstance().toText(data.get("shareprice")) + "元!");
			shareSb.append(getInstance().toText(data.get("name")));
			shareSb.append(getInstance().toText(data.get("sharetitle")));
			shareSb.append(getInstance().toText(data.get("sharedeal")));
		}else if(toText(data.get("type")).equals("ticket")){
			shareSb.append("我在乐逛发现一还不错的门票<<");
			shareSb.append(getInstance().toText(data.get("sharetitle")));
			shareSb.append(">>\r\n");
			shareSb.append("地址：");
			shareSb.append(getInstance().toText(data.get("sharedesc")));
			shareSb.append("\r\n");
			shareSb.append("详情：");
			shareSb.append(getInstance().ticketUrl(
					getInstance().toText(data.get("uniqueid"))));
			shareSb.append("\r\n");
			shareSb.append("一起去吧?");
		}else if(toText(data.get("type")).equals("cityactivity")){
			shareSb.append("我在乐逛发现一给力的活动<<");
			shareSb.append(getInstance().toText(data.get("sharetitle")));
			shareSb.append(">>\r\n");
			shareSb.append("时间：");
			shareSb.append(getInstance().toText(data.get("sharedate")));
			shareSb.append("\r\n");
			shareSb.append("地址：");
			shareSb.append(getInstance().toText(data.get("addr")));
			shareSb.append("\r\n");
			shareSb.append("详情：");
			shareSb.append(getInstance().activityUrl(
					getInstance().toText(data.get("uniqueid"))));
			shareSb.append("\r\n");
			shareSb.append("一起去吧?");
		}else if(toText(data.get("type")).equals("performance")){
			shareSb.append("我在乐逛发现一给力演出<<");
			shareSb.append(getInstance().toText(data.get("sharetitle")));
			shareSb.append(">>\r\n");
			shareSb.append("时间：");
			shareSb.append(getInstance().toText(data.get("sharedate")));
			shareSb.append("\r\n");
			shareSb.append("地址：");
			shareSb.append(getInstance().toText(data.get("addr")));
			shareSb.append("\r\n");
			shareSb.append("详情：");
			shareSb.append(getInstance().performanceUrl(
					getInstance().toText(data.get("uniqueid"))));
			shareSb.append("\r\n");
			shareSb.append("一起去吧?");
		} else if(toText(data.get("type")).equals("more")){
			shareSb.append("分享一给力应用#随时随地找身边美食，折扣团购，超低价的门票酒店一手搞定，就在乐逛");
			shareSb.append(
					"#，下载地址：" + toText(data.get("uniqueid")));
		}
	}
	/**
	 * Appends only the link for the type, using the same builders as buildShareText so the shared
	 * text and URL agree; groupon uses sharedeal as its URL and "more" the raw uniqueid.
	 */
	public void buildShareUrl(HashMap data, StringBuffer shareSb){
		if (toText(data.get("type")).equals("life")) {
			shareSb.append(getInstance().lifeUrl(getInstance().toText(data.get("uniqueid"))));
		} else if (toText(data.get("type")).equals("movie")) {
			shareSb.append(getInstance().movieUrl(
					(String) data.get("uniqueid"),
					(String) data.get("sharecity"),
					(String) data.get("sharedate"),
					(String) data.get("sharelatermv")));
		} else if (toText(data.get("type")).equals("groupon")) {
			shareSb.append(getInstance().toText(data.get("sharedeal")));
		}else if(toText(data.get("type")).equals("ticket")){
			shareSb.append(getInstance().ticketUrl(
					getInstance().toText(data.get("uniqueid"))));
		}else if(toText(data.get("type")).equals("cityactivity")){
			shareSb.append(getInstance().activityUrl(
					getInstance().toText(data.get("uniqueid"))));
		}else if(toText(data.get("type")).equals("performance")){
			shareSb.append(getInstance().performanceUrl(
					getInstance().toText(data.get("uniqueid"))));
		} else if(toText(data.get("type")).equals("more")){
			shareSb.append(toText(data.get("uniqueid")));
		}
	}
	/**
	 * Each builder URL-encodes the id as UTF-8 through urlEncode, so spaces become "+" and
	 * non-ASCII text becomes percent escapes.
	 */
	public String lifeUrl(String uid){return "http://m.sample-app.example/lf/" + urlEncode(uid);}
	public String movieUrl(String uid, String cityCode, String filmdate, String latermovie){
		// uid and city are encoded, but filmdate and latermovie are only trimmed, so they must
		// already be URL-safe.
		return "http://m.sample-app.example/mov/" + urlEncode(uid)+ "_" + urlEncode(cityCode) + "_" + toText(filmdate)+ "_" + toText(latermovie);
	}
	public String ticketUrl(String uid){return "http://m.sample-app.example/tkt/" + urlEncode(uid);}
	public String activityUrl(String uid){return "http://m.sample-app.example/act/" + urlEncode(uid);}
	public String performanceUrl(String uid){return "http://m.sample-app.example/per/" + urlEncode(uid);}

	/**
	 * Query-string forms of the same pages; each type parameter repeats the type names used by the
	 * share helpers.
	 */
	public String lifeWapUrl(String uid){return "http://m.sample-app.example/mblp.html?type=life&uid=" + urlEncode(uid);}
	public String movieWapUrl(String uid, String cityCode, String filmdate, String latermovie){
		return "http://m.sample-app.example/mbmp.html?type=movie&uid=" + urlEncode(uid)
			+ "&city=" + urlEncode(cityCode) + "&date=" + toText(filmdate)+ "&isLateMovie=" + toText(latermovie);
	}
	public String grouponWapUrl(String uid){return "http://m.sample-app.example/mbgp.html?type=groupon&uid=" + urlEncode(uid);}
	public String ticketWapUrl(String uid){return "http://m.sample-app.example/mbtp.html?type=ticket&uid=" + urlEncode(uid);}
	public String activityWapUrl(String uid){return "http://m.sample-app.example/mbca.html?type=cityactivity&uid=" + urlEncode(uid);}
	public String performanceWapUrl(String uid){return "http://m.sample-app.example/mbper.html?type=performance&uid=" + urlEncode(uid);}

	/**
	 * addr goes in unencoded as both address and city, so callers must pass text that is already
	 * URL-safe.
	 */
	public String geocodeUrl(String addr) {
		String url = "http://api.map.baidu.com/geocoder?address=" + addr + "&city=" + addr + "&output=json&key=YOUR_BAIDU_MAP_KEY";
		return url;
	}

	/**
	 * Returns the whole matched text, key included, not just the number: for attrName lat and
	 * {"lat":39.9} it returns "lat":39.9 with its quotes. attrName is used as part of the regex,
	 * and a value with no fractional part does not match.
	 */
	public String extractJsonNumber(String jsonStr, String attrName) {
		String jsonValStr = "";
		Pattern p = Pattern.compile("\"" + attrName + "\":\\d{1,10}.\\d{1,20}");
		Matcher m = p.matcher(jsonStr);
		if (m.find()) {
			jsonValStr = m.group().trim();
		}
		return jsonValStr;
	}

	/**
	 * Same bands as distanceText but from a distance in metres as text; "" or "0" gives "".
	 * Example: "650" becomes 550 metres, while "80" drops below zero after the 100 offset and
	 * shows 30 metres.
	 */
	public String distanceLabel(String distance) {
		String labelStr = "";
		if ((distance.equals("")) || (distance.equals("0"))) {
			labelStr = "";
		} else {
			DecimalFormat format = new DecimalFormat("0.0");
			long distanceNum = toLong(distance).longValue() - 100L;
			if (distanceNum > 1000L) {
				labelStr = format.format(distanceNum * 1.0D / 1000.0D) + "千米";
			} else if (distanceNum < 0L)
				labelStr = 30 + "米";
			else
				labelStr = distanceNum + "米";
		}
		return labelStr;
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km, with degrees turned into
	 * radians by pi/180, rounded to whole metres. A zero second latitude or longitude counts as
	 * unknown and yields 0. Example: two points one degree of latitude apart give about 111195 m.
	 */
	public long distanceMeters(Double lat1, Double lng1, Double lat2,
			Double lng2) {
		long d = 0L;
		if ((lat2 == 0.0D) || (lng2 == 0.0D)) {
			return 0L;
		}
		Double R = new Double(6371.0D);
		Double aa = new Double(3.141592653589793D * (lat2.doubleValue() - lat1
				.doubleValue())
				/ 180.0D);
		Double bb = new Double(3.141592653589793D * (lng2.doubleValue() - lng1
				.doubleValue())
				/ 180.0D);
		double a = Math.sin(aa.doubleValue() / 2.0D)
				* Math.sin(aa.doubleValue() / 2.0D)
				+ Math.cos(3.141592653589793D * lat1.doubleValue() / 180.0D)
				* Math.cos(3.141592653589793D * lat2.doubleValue() / 180.0D)
				* Math.sin(bb.doubleValue() / 2.0D)
				* Math.sin(bb.doubleValue() / 2.0D);
		Double c = Double.valueOf(2.0D * Math.atan2(Math.sqrt(a),
				Math.sqrt(1.0D - a)));
		d = Math.round(R.doubleValue() * c.doubleValue() * 1000.0D);
		return d;
	}

	/**
	 * Pads single digits with a zero: 7 gives "07", 12 stays "12".
	 */
	public String twoDigits(int num) {
		return num >= 10 ? String.valueOf(num) : "0" + String.valueOf(num);
	}

	/**
	 * The first call needs GarvarioApp.instance set, because init reads its context.
	 */
	public static AppUtils getInstance() {
		if (instance == null) {
			synchronized (AppUtils.class) {
				if (instance == null) {
					// The object is set up in a local before being assigned to the volatile field,
					// so no thread can see it with prefs still null.
					AppUtils created = new AppUtils();
					created.init();
					instance = created;
				}
			}
		}
		return instance;
	}

	public void init() {
		// All preferences share the "setting" file.
		prefs = GarvarioApp.instance.getApplicationContext().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the value is saved when the method returns; the same holds
	 * for the two putPref methods below.
	 */
	public void putPrefInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putPrefString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putPrefBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Measures the trimmed text, with null counting as length 0.
	 */
	public boolean isLongerThan(String string, int len) {
		string = toText(string);
		return string.length() > len;
	}

	/**
	 * The unrestricted-district label becomes an empty filter; any other value passes through
	 * unchanged.
	 */
	public String normalizeDistrict(String district) {
		if (district.equals("商区不限"))
			district = "";
		return district;
	}

	/**
	 * Maps star filter labels to query values, with one label turning into the space-separated
	 * list "1 2 3"; the unrestricted label and any unknown label give "".
	 */
	public String starLevelParam(String starLev) {
		String starLevel = "";
		if (starLev.equals("星级不限"))
			starLevel = "";
		else if (starLev.equals("经济型"))
			starLevel = "0";
		else if (starLev.equals("3星及其它"))
			starLevel = "1 2 3";
		else if (starLev.equals("4星"))
			starLevel = "4";
		else if (starLev.equals("5星"))
			starLevel = "5";
		return starLevel;
	}

	/**
	 * Maps distance labels to kilometre strings; the unrestricted label becomes "15.0", the widest
	 * radius here, and an unknown label gives "".
	 */
	public String distanceParam(String dist) {
		String distance = "";
		if (dist.equals("距离不限"))
			distance = "15.0";
		else if (dist.equals("500米内"))
			distance = "0.5";
		else if (dist.equals("1公里内"))
			distance = "1.0";
		else if (dist.equals("3公里内"))
			distance = "3.0";
		else if (dist.equals("5公里内"))
			distance = "5.0";
		else if (dist.equals("10公里内"))
			distance = "10.0";
		return distance;
	}

	/**
	 * imgname is stored under gimgpath, quantitysold is stored through toInt, hdbar "H" becomes
	 * "Y" while anything else including null becomes "N", and key is stored as rootname.
	 */
	public void putGrouponExtras(HashMap data, Bundle bundle, String key,
			String hdbar) {
		bundle.putString("id", toText(data.get("id")));
		bundle.putString("title", toText(data.get("title")));
		bundle.putString("enddate", toText(data.get("enddate")));
		bundle.putString("tuandesc", toText(data.get("tuandesc")));
		bundle.putString("tips", toText(data.get("tips")));
		bundle.putString("price", toText(data.get("price")));
		bundle.putString("value", toText(data.get("value")));
		bundle.putString("gimgpath", toText(data.get("imgname")));
		bundle.putString("dealmoburl", toText(data.get("dealmoburl")));
		bundle.putString("ssubtype", toText(data.get("ssubtype")));
		bundle.putString("shopname", toText(data.get("shopname")));
		bundle.putString("uid", toText(data.get("uid")));
		bundle.putString("quantitysold", String.valueOf(getInstance().toInt(
				data.get("quantitysold"))));
		bundle.putString("discountper", toText(data.get("discountper")));
		bundle.putString("smallimage", toText(data.get("smallimage")));
		bundle.putString("medimage", toText(data.get("medimage")));
		bundle.putString("refund", toText(data.get("refund")));
		bundle.putString("reservation", toText(data.get("reservation")));
		bundle.putString("siteid", toText(data.get("siteid")));
		bundle.putString("webid", toText(data.get("webid")));
		bundle.putString("sitename", toText(data.get("sitename")));
		bundle.putString("hdbar", "H".equals(hdbar) ? "Y" : "N");
		bundle.putString("rootname", key);
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// Only the active network is checked.
		return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Maps a choice index to a cache lifetime in milliseconds: 0 to 4 give 30 minutes and 1, 2, 24
	 * and 60 hours; any other index gives 0.
	 */
	public int cacheDurationMillis(int index) {
		int cacheDuration = 0;

		if (index == 0) {
			cacheDuration = 1800000;
		} else if (index == 1) {
			cacheDuration = 3600000;
		} else if (index == 2) {
			cacheDuration = 7200000;
		} else if (index == 3) {
			cacheDuration = 86400000;
		} else if (index == 4) {
			cacheDuration = 216000000;
		}
		return cacheDuration;
	}

	/**
	 * Form-encodes the trimmed text as UTF-8, with null becoming ""; if encoding fails the result
	 * stays "".
	 */
	public String urlEncode(Object value) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(toText(value), "utf-8");
		} catch (Exception localException) {
		}
		return encoded;
	}

	public static BigDecimal multiply(BigDecimal b1, BigDecimal b2) {
		return b1.multiply(b2);
	}

	public static BigDecimal subtract(BigDecimal b1, BigDecimal b2) {
		return b1.subtract(b2);
	}

	/**
	 * value.equals("") only holds for an empty String, so every other object, including a blank
	 * String, goes through toString() and trim. The cast back to String is sound because both
	 * branches assign a String.
	 */
	public String toText(Object value) {
		if ((value == null) || (value.equals("")))
			value = "";
		else
			value = value.toString().trim();
		return (String) value;
	}

	/**
	 * Like toText but puts defaultStr, trimmed, in place of null or empty. A blank string such as
	 * "  " is not replaced and comes back as "", so the numeric converters below throw
	 * NumberFormatException on blank input.
	 */
	public String toTextOr(Object value, String defaultStr) {
		if ((value == null) || (value.equals("")))
			value = defaultStr;
		else
			value = value.toString().trim();
		return ((String) value).trim();
	}

	/**
	 * Parses through Double and truncates toward zero, so "12.9" gives 12 and "-1.5" gives -1;
	 * null or empty gives 0.
	 */
	public Long toLong(Object value) {
		String text = toTextOr(value, "0");
		return Long.valueOf((long) Double.valueOf(text).doubleValue());
	}

	/**
	 * Same path as toLong; values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE through
	 * the double-to-int cast.
	 */
	public Integer toInt(Object value) {
		String text = toTextOr(value, "0");
		return Integer.valueOf((int) Double.valueOf(text).doubleValue());
	}

	public Float toFloat(Object value) {
		String text = toTextOr(value, "0");
		return Float.valueOf(Float.valueOf(text).floatValue());
	}

	public Double toDouble(Object value) {
		String text = toTextOr(value, "0");
		return Double.valueOf(Double.valueOf(text).doubleValue());
	}

	/**
	 * Goes through a double first, so BigDecimal.valueOf sees the double's shortest decimal
	 * string: "0.1" gives 0.1, while input with more digits than a double holds loses them.
	 */
	public BigDecimal toBigDecimal(Object value) {
		String text = toTextOr(value, "0");
		return BigDecimal.valueOf(Double.valueOf(text).doubleValue());
	}

	/**
	 * Orders keys by the Long value they map to in the captured map, read afresh on each
	 * comparison, so changing that map while the TreeMap is in use changes its order.
	 */
	class MapValueComparator implements Comparator {
		Map map;

		public MapValueComparator(Map map) {
			this.map = map;
		}

		@Override
		public int compare(Object a, Object b) {
			// Puts keys with larger mapped values first. A key with a smaller value compares as 1
			// and sorts after the other key. Equal values are ordered by key hash, so both keys stay.
			int rslt = toLong(map.get(a)).longValue() < toLong(map.get(b))
					.longValue() ? 1
					: toLong(map.get(a)).longValue() == toLong(map.get(b)).longValue() ? Integer.compare(a.hashCode(), b.hashCode()) : -1;
			return rslt;
		}
	}
}
