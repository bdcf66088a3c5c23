/*
 * Builds a lowercase MD5 token from a fixed slice of the seed's hash plus a caller-given number,
 * keeping the seed and a time offset in one shared instance.
 */
package pushscreen.guomob.android;

public class TokenGenerator {
	private static TokenGenerator instance;
	private static AdLogger logger = new AdLogger(TokenGenerator.class.getSimpleName());
	
	private String seed       = "1";
	private int    startIndex = 0;
	private int    endIndex   = 14;
	private long   timeOffset = 0;
	
	public static TokenGenerator getInstance(){
		if(instance==null){
			instance = new TokenGenerator();
		}
		return instance;
	}
	public void setTimeOffset(long offset){
		this.timeOffset = offset;
	}
	public void setSeed(String s){
		this.seed = s;
	}
	public long getTimeOffset(){
		return timeOffset;
	}
	
	public String generateToken(long l){
		long timestamp = l ;
		// The first 14 hex characters of md5(seed), lowercased, get the number's decimal digits
		// appended before the second hash.
		String tokenStr = Md5Util.md5(seed).substring(startIndex, endIndex);
		tokenStr = tokenStr.toLowerCase();
		tokenStr += timestamp;
		return Md5Util.md5(tokenStr).toLowerCase();
	}
	
}
