/*
 * Backend stand-in (see Backend): personal centre: profile, avatar, background, my comments, prizes, reward address, feedback, wallet page.
 */
package backend;

class PersonalApi {

	static void register(final Backend b) {
	}
}
