/*
 * Turns a value supplied by a Provider into another object.
 */
package convert;

public interface Converter {

	public interface Provider {
		public Object get();
	}

	public Object convert(Provider value);

}
