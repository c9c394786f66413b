package torn.util.prms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All parameters used by an application are accessed through this singleton
 * class.
 *
 * @see torn.util.prms.ParameterLoaders
 *
 */
public class Parameters
{
	/** All known parameters. */
	private static final HashMap parameters = new HashMap(101);

	/** Parameter loaders not yet used, in the order they were added. */
	private static ArrayList waitingLoaders = null;

	/**
	 * Get the object value of a parameter. If the parameter is not
	 * yet loaded, it is loaded from the most recently registered
	 * matching parameter loader.
	 *
	 * @param name the parameter name.
	 * @return the parameter.
	 * @exception BadParameterRequestException if the parameter does not exist.
	 */
	public static Object getParameter(String name)
	{
		// containsKey rather than get, because a loaded parameter may hold a null default.
		if (parameters.containsKey(name))
		{
			return parameters.get(name);
		}
		else if (waitingLoaders == null)
		{
			throw new BadParameterRequestException("Invalid parameter requested : " + name);
		}
		// Find loader that can handle the parameter.
		for (int i = waitingLoaders.size() - 1; i >= 0; --i)
		{
			// Scanned from newest to oldest, so the most recently registered loader that knows the
			// name wins.
			ParameterLoader ldr = (ParameterLoader) waitingLoaders.get(i);
			if (ldr.canAccessParameter(name))
			{
				try
				{
					// Loads every parameter of that loader at once; a name already in the map is
					// overwritten.
					ldr.loadParameters(parameters);
					// Remove loader.
					waitingLoaders.remove(i);
					// Reset to null so later unknown names fail without a scan.
					if (waitingLoaders.isEmpty())
					{
						waitingLoaders = null;
					}
				}
				catch (IOException e)
				{
					// The loader is removed only after success, so a failed loader is retried on
					// the next request.
					throw new RuntimeException("Error loading parameter " + name +
					                            " : " + e.getMessage());
				}
				return parameters.get(name);
			}
		}
		throw new BadParameterRequestException("Invalid parameter requested : " +
		                                        name);
	}

	/**
	 * Get a parameter as a string value.
	 *
	 * @see #getParameter
	 */
	public static String getStringParameter(String name)
	{
		try
		{
			// A null value passes the cast and is returned as null.
			return (String) getParameter(name);
		}
		catch (ClassCastException e)
		{
			throw new BadParameterRequestException
					("Parameter is not a string : " + name);
		}
	}

	/**
	 * Get a parameter as an integer value.
	 *
	 * @see #getParameter
	 */
	public static int getIntParameter(String name)
	{
		try
		{
			Integer value = (Integer) getParameter(name);
			if (value == null)
			{
				throw new BadParameterRequestException
						("Parameter is null and cannot be retrieved as an int : " +
						name);
			}
			return value.intValue();
		}
		catch (ClassCastException e)
		{
			throw new BadParameterRequestException
					("Parameter is not an integer : " + name);
		}
	}

	/**
	 * Get a parameter as a boolean value.
	 *
	 * @see #getParameter
	 * @exception BadParameterRequestException if the parameter
	 * does not exist or it is not of a boolean type.
	 */
	public static boolean getBooleanParameter(String name)
	{
		try
		{
			Boolean value = (Boolean) getParameter(name);
			if (value == null)
			{
				throw new BadParameterRequestException
						("Parameter is null and cannot be retrieved as a boolean : " +
						name);
			}
			return value.booleanValue();
		}
		catch (ClassCastException e)
		{
			throw new BadParameterRequestException
					("Parameter is not a boolean : " + name);
		}
	}

	/**
	 * A loader is not used until a parameter it describes is first requested.
	 */
	public static void registerParameterLoader(ParameterLoader loader)
	{
		if (waitingLoaders == null)
		{
			waitingLoaders = new ArrayList();
		}
		waitingLoaders.add(loader);
	}
}
