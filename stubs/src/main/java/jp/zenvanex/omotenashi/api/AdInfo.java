// Stand-in for the ad SDK (not available here): one ad of the server's answer.
package jp.zenvanex.omotenashi.api;

public class AdInfo {
	public String ID;
	public String TYPE;
	public String URL;
}
