package torn.util.prms;

/**
 * Thrown when a parameter has failed validation.
 *
 */
public class InvalidParameterException extends RuntimeException
{
	/** Create an exception with no error message. */
	public InvalidParameterException()
	{
		// Raised by the loaders when a value cannot be converted to its declared type.
		super();
	}

	/** Create an exception with an error message. */
	public InvalidParameterException(String s)
	{
		super(s);
	}
}
