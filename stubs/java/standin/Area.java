// Part of the stand-in JVM of stubs/ (a plain stand-in for the monitored JVM's management server).
package standin;

/**
 * One area of the codes the stand-in answers. The server asks each area in turn;
 * an area answers null for a code that is not its own, and throws to answer with an error.
 */
public interface Area {
	/** Answers a command; null when the code is not this area's. */
	Boolean command(String code, String arg) throws Exception;

	/** Answers a query (code and argument split at 4 characters); null when the code is not this area's. */
	String query(String code, String arg) throws Exception;

	/** A sampler for one client's subscription of code+arg, or null when the code is not this area's. */
	Sampler subscribe(String code, String arg);

	/** Gives the value of a subscription now; null when there is nothing to push. */
	interface Sampler {
		String sample() throws Exception;
	}
}
