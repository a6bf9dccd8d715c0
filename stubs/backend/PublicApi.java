/*
 * Backend stand-in (see Backend): public accounts: articles, follows, directory, search, article actions.
 */
package backend;

class PublicApi {

	static void register(final Backend b) {
	}
}
