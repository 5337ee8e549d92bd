/*
 * Declares a single no-argument destroy hook that implementing classes provide.
 */
package core;

public interface IDestroyable {
	void destroy();
}
