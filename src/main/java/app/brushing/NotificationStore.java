package app.brushing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtil;

/**
 * Keeps each notification twice: as a parsed item in notifications and as its JSON string in
 * notificationData. rebuildJsonList realigns the strings from the items before each persist, and
 * the file stores them under the key NOTIFICATION_DATA.
 */
public final class NotificationStore {

	/**
	 * badgeCount 最大数
	 */
	private static final int MAX_BADGE_COUNT = 999;

	public static NotificationStore instance;
	public static Context appContext;

	public ArrayList notificationData = new ArrayList();
	public ArrayList notifications = new ArrayList();
	public SharedPreferences prefs = null;
	public boolean writeLocked= true;
	public boolean loaded=true;
	public ArrayList extraList=new ArrayList();
	public File dataDir=null;
	public int badgeCount = 0;
	public Boolean ready=true;

	/**
	 * The first call creates the shared instance with loaded false, so the next load() reads the
	 * file once. appContext is replaced on every call, so file paths follow the latest context
	 * passed in.
	 */
	public static NotificationStore getInstance(Context context)
	{
		if(instance==null) {
			instance = new NotificationStore();
			instance.loaded=false;
		}
		appContext=context;
		return instance;
	}

	/**
	 * When ready is false, the call only resets ready and returns null. Otherwise it returns the
	 * newest timed item only if that item is unread, so older unread timed items are never
	 * returned once the newest is read.
	 */
	public final NotificationItem nextPending()
	{
		if(!ready)
		{
			ready=true;
			return null;
		}
		NotificationItem rtn=null;
		List<NotificationItem> timed = getTimed();
		if(timed.isEmpty()) return null;
		if(timed.get(0).read) {
			return null;
		}
		rtn = timed.get(0);

		return rtn;
	}

	/**
	 * The list is walked from the end, so the result is newest first. Type 7 appears only once
	 * startDate, read as epoch milliseconds, has passed; a non-numeric startDate throws
	 * NumberFormatException.
	 */
	public final List<NotificationItem> getDisplayable()
	{
		var rtn = new ArrayList<NotificationItem>();

		if(!notifications.isEmpty()) {
			for (int i = notifications.size() - 1; i >= 0; i--) {
				NotificationItem one = (NotificationItem)notifications.get(i);
				if( one.type == 1 || one.type == 3 || one.type == 6 ) rtn.add(one);
				if( one.type == 7 && Long.parseLong(one.startDate) < System.currentTimeMillis()) rtn.add(one);
			}
		}
		return rtn;
	}

	public final List<NotificationItem> getTimed()
	{
		var rtn = new ArrayList<NotificationItem>();

		if(!notifications.isEmpty()) {
			for(int i = notifications.size()-1;i>=0;i--)
			{
				NotificationItem one = (NotificationItem)notifications.get(i);
				if( one.type == 4 || one.type == 5 ) rtn.add(one);
			}
		}
		return rtn;
	}
	public final void add(NotificationItem item)
	{
		if(writeLocked) return;
		// Round trip through JSON so the kept item matches what load() would rebuild from the
		// file.
		JSONObject json = toJson(item);
		notificationData.add(json.toString());
		NotificationItem one = fromJson(json);
		notifications.add(one);
		persist();
		//未読数バッジ更新
		updateBadgeCount();
		writeLocked=true;
	}
	/**
	 * A duplicate needs the same notificationId and the same dateKey(); the same ID with another
	 * date is still added.
	 */
	public final void addIfAbsent(NotificationItem item)
	{
		// 同じ(ID,日付)の通知を防ぐ
		for (int i = 0; i < notifications.size(); i++) {
			NotificationItem one = (NotificationItem)notifications.get(i);
			if (one.id.equals(item.id) &&
					item.dateKey().equals(one.dateKey()))
			{
				return;
			}
		}
		add(item);
	}
	public final void commit()
	{
		if(writeLocked) return ;
		rebuildJsonList();
		persist();
		writeLocked=true;
	}

	/**
	 * 期限切れの通知を削除する
	 */
	public final void removeExpired()
	{
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// Today at day precision, for comparison with stored dates.
		LocalDate ld=LocalDate.parse(LocalDate.now().toString(),dtf);
		var tosave=new ArrayList<NotificationItem>();
		if(notifications!=null){
			for(int i=0;i<notifications.size();i++){
				boolean dodel=false;
				NotificationItem one=(NotificationItem)notifications.get(i);
				// Timed types expire by their own parsed date, others by deadline. Removal happens
				// only on days strictly after that date, so an item survives its last day; a null
				// date never expires.
				if(one.type==4 || one.type==5)
				{
					LocalDate ld2=one.parseDate();
					if(ld2!=null && ld.isAfter(ld2))
						dodel=true;
				}else {
					LocalDate ld2 = DateUtil.parseDate(one.deadline);
					one.dateKey();
					if(ld2!=null && ld.isAfter(ld2))
						dodel=true;
				}
				if(dodel){
					tosave.add(one);
				}
			}
		}
		if(!tosave.isEmpty()){
			tosave.toString();
			// Remove, rebuild strings, write, then recount, so the file and the badge both reflect
			// the removal.
			writeLocked=false;
			notifications.removeAll(tosave);
			rebuildJsonList();
			persist();
			//未読数バッジ更新
			updateBadgeCount();
			writeLocked=true;
		}
	}

	/**
	 * Removes every item with this ID, which may cover several dates. Returns true only when at
	 * least one was removed.
	 */
	public final Boolean removeById(String id)
	{
		var tosave = new ArrayList<NotificationItem>();
		for (int i = 0; i < notifications.size(); i++) {
			NotificationItem one = (NotificationItem)notifications.get(i);
			if (true == one.id.equals(id) || (one.id == id))
			{
				tosave.add(one);
			}
		}
		if(!tosave.isEmpty()){
			tosave.toString();
			writeLocked=false;
			notifications.removeAll(tosave);
			rebuildJsonList();
			persist();
			//未読数バッジ更新
			updateBadgeCount();
			writeLocked=true;
			return true;
		}

		return false;
	}

	/**
	 * Inclusive at both ends: true when today equals date1 or date2.
	 */
	public final Boolean isBetween(LocalDate date1, LocalDate date2)
	{
		DateTimeFormatter dtf = DateTimeFormatter. ofPattern("yyyy-MM-dd");
		LocalDate ld = LocalDate.parse(LocalDate.now().toString(),dtf);
		if( (ld.isAfter(date1) || ld.isEqual(date1)) &&
				(ld.isBefore(date2) || ld.isEqual(date2)) ) return true;
		else return false;
	}

	public final void persist()
	{
		// Nothing is written until load() has set prefs.
		if(prefs == null || notificationData == null) return;

		JSONArray arr = new JSONArray(notificationData);
		JSONObject j = new JSONObject();

		try { j.put("NOTIFICATION_DATA", arr); }
		catch (JSONException e) { e.printStackTrace(); }

		try { writeFile(j);}
		catch (IOException e) {e.printStackTrace(); }
	}

	public final void writeFile(JSONObject j) throws IOException
	{
		// The whole list is rewritten on every call.
		dataDir=new File(appContext.getFilesDir(),"notification_json");
		if(!dataDir.exists()) { dataDir.mkdirs(); }
		File file = new File(dataDir, "PushNotification.json");
		File tmpFile = new File(dataDir, "PushNotification.json.tmp");
		FileOutputStream os=null;
		try {
			os = new FileOutputStream(tmpFile);
			os.write(j.toString().getBytes());
		}
		catch(IOException e) {e.printStackTrace(); throw e;}
		finally{
			if(os!=null) os.close();
		}
		if(!tmpFile.renameTo(file)) throw new IOException("rename failed: " + file);
	}
	public final void load(Context context)
	{
		// Only the first call after the instance is created reads the file.
		if(loaded) return;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONArray arr = null;
		ArrayList n = notificationData;
		try{
			JSONObject f= readFile();
			if(f!=null) {
				try{
					arr= new JSONArray(f.optString("NOTIFICATION_DATA"));
				}catch(JSONException e){
					e.printStackTrace();
				}

				if( arr!= null ) {
					for(int i = 0; i < arr.length(); i++) {
						String t = arr.optString(i);
						// Duplicate strings in the file are dropped.
						if( !n.contains(t) ) {
							n.add(t);
						}
					}
				}
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}

		if(n != null )
		{
			// Parses only into an empty list, so a repeated read never doubles the items; entries
			// that fail to parse are skipped.
			if(notifications.isEmpty()) {
				for (int i = 0; i < n.size(); i++) {
					try {
						NotificationItem item = fromJson(new JSONObject((String) n.get(i)));
						if (item != null) {
							notifications.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		//未読数バッジ更新
		rebuildJsonList();
		updateBadgeCount();
		loaded=true;
	}
	public final JSONObject toJson(NotificationItem item)
	{
		JSONObject j = new JSONObject();
		try {
			j.put("TYPE", item.type).
					put("NOTIFICATION_ID", item.id).
					put("TITLE", item.title).
					put("BODY", item.body).
					put("URL", item.url).
					put("DEADLINE", item.deadline).
					put("ISREAD", item.read).
					put("RECEIVE_TIME", item.receiveTime).
					put("STARTDATE", item.startDate).
					put("ENDDATE", item.endDate).
					put("POINT", item.point).
					put("REQUIREDTIME", item.requiredTime);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return j;
	}

	public final NotificationItem fromJson(JSONObject obj)
	{
		try {
			return new NotificationItem(obj.getString("NOTIFICATION_ID"),
					obj.getInt("TYPE"),
					obj.getString("TITLE"),
					obj.getString("BODY"),
					obj.getString("URL"),
					obj.getString("DEADLINE"),
					obj.getBoolean("ISREAD"),
					obj.getString("RECEIVE_TIME"),
					obj.getString("STARTDATE"),
					obj.getString("ENDDATE"),
					obj.getString("POINT"),
					obj.getString("REQUIREDTIME"));

		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void rebuildJsonList() {
		ArrayList src = notifications;
		notificationData.clear();

		for (int i = 0; i < src.size(); i++) {
			JSONObject j = toJson((NotificationItem) src.get(i));
			if (j != null) {
				notificationData.add(j.toString());
			}
		}
	}

	/**
	 * Counts unread items of active types, with type 7 counted only after its start time. Capped
	 * at 999 so the badge stays at three digits or fewer.
	 */
	public final void updateBadgeCount() {
		badgeCount = 0;
		for(int i = 0; i < notifications.size(); i++) {
			NotificationItem item = (NotificationItem)notifications.get(i);
			// 未読
			if( item.type == 7
					? Long.parseLong(item.startDate) < System.currentTimeMillis() && false == item.read && isActiveType(item.type)
					: false == item.read && isActiveType(item.type) )
				badgeCount++;
		}
		if( MAX_BADGE_COUNT < badgeCount ) badgeCount = MAX_BADGE_COUNT;
	}

	public final boolean isActiveType(int type) {
		return type == 1 ||
				type == 3
				|| type == 4
				|| type == 5
				|| type == 6
				|| type == 7;
	}

	/**
	 * Returns a placeholder item with type -1 and only token filled from preferences. The token
	 * stays null when it is absent or malformed; prefs must be set by load() first.
	 */
	public final NotificationItem loadToken() {
		SharedPreferences p = prefs;
		NotificationItem item = new NotificationItem(null,-1,null,null,null,null,
				false,null,null,null,null,null);
		String s = p.getString("NOTIFICATION_TOKEN", null);
		if( s != null )
		{
			JSONObject tmp;
			try { tmp = new JSONObject(s);
				String token = tmp.getString("token");
				if( token != null ) item.token = token;
			} catch (JSONException e) {e.printStackTrace();}
		}
		return item;
	}
	public final Boolean hasNotificationId(String id){
		for (int i = 0; i < notifications.size(); i++) {
			var one = (NotificationItem)notifications.get(i);
			if(one.id.equals(id)||one.id==id) return true;
		}
		return false;
	}
	/**
	 * Returns null when the file is missing, unreadable or not valid JSON. Lines are joined
	 * without their line breaks.
	 */
	public final JSONObject readFile() throws IOException
	{
		JSONObject j = null;
		if(dataDir==null)
		{
			dataDir=new File(appContext.getFilesDir(),"notification_json");
		}
		File file = new File(dataDir, "PushNotification.json");
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
			try {
				j = new JSONObject(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
		return j;
	}
}
