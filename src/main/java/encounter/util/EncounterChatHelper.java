/*
 * Reads the "msm" asset once, at construction, and parses it as JSON into lists of phrases keyed
 * by integer. GetOneWords then looks up a single phrase by key and position.
 */
package encounter.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncounterChatHelper {
	private Context context;
	private HashMap<Integer, List<String>> map = new HashMap<>();

	public EncounterChatHelper(Context context) {
		this.context = context;
		String content = getContent();
		Jsonto(content);
	}

	/**
	 * Lines are joined without separators. On any read error, what was read so far is returned,
	 * which may be "".
	 */
	public String getContent() {
		String res = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open("msm"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				res += line;
			bufReader.close();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Expects an array of objects, each with an int "l" and an array "w" whose objects carry a
	 * string "ww". A repeated key replaces the earlier list. A parse error stops the loop but
	 * keeps the entries already added.
	 */
	private void Jsonto(String content) {
		try {
			JSONArray jarr = new JSONArray(content);
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.getJSONObject(i);
				List<String> value = new ArrayList<>();
				int key=jobj.getInt("l");
				JSONArray warr=jobj.getJSONArray("w");
				for (int x = 0; x < warr.length(); x++)
				{
					JSONObject wordObj = warr.getJSONObject(x);
					value.add(wordObj.getString("ww"));
				}
				map.put(key, value);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns "" when the key is unknown or the index is not below the list size.
	 */
	public String GetOneWords(int key,int index)
	{
		String result="";
		List<String> li=map.get(key);
		if (li != null && li.size()>index)
		{
			result=li.get(index);
		}
		return result;
	}
}
