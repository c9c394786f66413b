package torn.util.prms;

/**
 * Thrown when a parameter is missing but is required.
 *
 */
public class MissingParameterException extends RuntimeException
{
	/** Create an exception with no error message. */
	public MissingParameterException()
	{
		// Raised while loading when a value is absent and its default is REQUIRED.
		super();
	}

	/** Create an exception with an error message. */
	public MissingParameterException(String s)
	{
		super(s);
	}
}
