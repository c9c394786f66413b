package torn.util.prms;

/**
 * Thrown for failure if a requested parameter could not be returned.
 *
 */
public class BadParameterRequestException extends RuntimeException
{
	/** Create an exception with no error message. */
	public BadParameterRequestException()
	{
		// Unchecked, like the other parameter exceptions, so getters declare no throws clause.
		super();
	}

	/** Create an exception with an error message. */
	public BadParameterRequestException(String s)
	{
		super(s);
	}
}
