package encounter.util;

public class Config {

	 public static String theurl="http://www.community.example";
}
