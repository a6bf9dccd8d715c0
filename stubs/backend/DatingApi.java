/*
 * Backend stand-in (see Backend): datings (activities): feeds, detail, sign-up, votes, comments, create and manage.
 */
package backend;

class DatingApi {

	static void register(final Backend b) {
	}
}
