/*
 * Result wrapper for a server reply, filled by StringToMcode from a JSON object with optional msg,
 * result, code and num keys.
 */
package encounter.model;

import org.json.JSONObject;

/**
 * 服务器返回数据的model
 */
public class MCode {
	private int code; // 0为失败，1为成功
	private String msg;// 信息
	private String result;// json格式
	private int num;// 成功新增的数量

	public String getmsg() {
		return msg;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}

	public void setresult(String result) {
		this.result = result;
	}

	public int getcode() {
		return code;
	}

	public void setcode(int code) {
		this.code = code;
	}

	public void setnum(int num) {
		this.num = num;
	}

	/**
	 * Absent keys keep their defaults, and on a parse error the fields read so far are kept.
	 * Unparseable input therefore returns code 0, which is the failure value.
	 */
	public static MCode StringToMcode(String result) {
		MCode mcode = new MCode();
		try {
			JSONObject jobj = new JSONObject(result);
			if (jobj.has("msg"))
				mcode.setmsg(jobj.getString("msg"));
			if (jobj.has("result"))
				mcode.setresult(jobj.getString("result"));
			if (jobj.has("code"))
				mcode.setcode(jobj.getInt("code"));
			if (jobj.has("num"))
				mcode.setnum(jobj.getInt("num"));
		} catch (Exception e) {

		}
		return mcode;
	}
	
	
}
