package torn.util.prms;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Collection of methods to create parameter loaders.
 *
 * @see torn.util.prms.ParameterLoader
 *
 */
public class ParameterLoaders
{
	/**
	 * Convert the string value possibly to another type.
	 */
	private static Object concludeParameterValue(String name, Object value, Class conf)
	{
		// Any non-null value is converted through its string form, and conf selects the target
		// type.
		String valueStr = value.toString();
		if (conf == String.class)
		{
			return valueStr;
		}
		if (conf == Integer.class)
		{
			try
			{
				// Accepts what Integer parses, such as "-42"; "4.0" or "" falls through to the
				// type error below.
				return new Integer(valueStr);
			}
			catch (NumberFormatException e)
			{
				// Error handled below.
			}
		}
		else if (conf == Boolean.class)
		{
			// Only YES and NO, in any case, are accepted; "true" or "1" is a type error.
			if (valueStr.equalsIgnoreCase("YES"))
			{
				return Boolean.TRUE;
			}
			if (valueStr.equalsIgnoreCase("NO"))
			{
				return Boolean.FALSE;
			}
		}
		else
		{
			// An unsupported conf is a setup error, not bad input, so it is not an
			// InvalidParameterException.
			throw new RuntimeException("Parameter class not supported : " + conf.getName());
		}
		throw new InvalidParameterException("Parameter is of wrong type : " +
		                                     name + ", should be " +
		                                     conf.getName());
	}

	/**
	 * Search for extra parameters in the properties.
	 *
	 * @param prmDescs all parameter descriptions.
	 * @param props properties to search.
	 * @return the first extra parameter, or <code>null</code> if none.
	 */
	private static Object findForExtraParameter(Object[][] prmDescs,
	                                            Properties props)
	{
		// Returns the first key not named by any description; Properties gives no key order, so
		// with several extras any one of them may be reported.
		Enumeration enumm = props.keys();
	scan:
		while (enumm.hasMoreElements())
		{
			Object key = enumm.nextElement();
			for (int i = 0; i < prmDescs.length; i++)
			{
				if (key.equals(prmDescs[i][0]))
				{
					continue scan;
				}
			}
			return key;
		}
		return null;
	}

	/**
	 * Create a loader to retrieve parameter values from applet parameters.
	 *
	 * @param prmDescs all parameter descriptions.
	 * @param applet the applet to retrieve applet parameter values from.
	 */
	public static ParameterLoader appletParameterLoader(Object[][] prmDescs,
	                                                    final Applet applet)
	{
		return new AbstractLoader(prmDescs)
		{
			protected Object getParameter(String name)
			{
				// An absent applet parameter yields null, so the description's default is used.
				return applet.getParameter(name);
			}
		};
	}

	/**
	 * Create a loader to retrieve parameter values from system properties.
	 * Extra parameters are not checked.
	 *
	 * @param prmDescs all parameter descriptions.
	 */
	public static ParameterLoader systemParameterLoader(Object[][] prmDescs)
	{
		return new AbstractLoader(prmDescs)
		{
			protected Object getParameter(String name)
			{
				return System.getProperty(name);
			}
		};
	}

	/**
	 * Create a loader to retrieve parameter values from a properties file.
	 *
	 * @param prmDescs all parameter descriptions.
	 * @param loader only from this class loader.
	 * @param fileName name of the properties file.
	 * @param allowExtraParams whether extra parameters should be allowed.
	 */
	public static ParameterLoader propertiesFileParameterLoader(Object[][] prmDescs,
	                                                            final ClassLoader loader,
	                                                            final String fileName,
	                                                            final boolean allowExtraParams)
	{
		return new AbstractLoader(prmDescs)
		{
			Properties props;

			public void prepare() throws IOException
			{
				// Resolved through the given class loader, so fileName is a resource path.
				URL url = loader.getResource(fileName);
				if (url == null)
				{
					throw new IOException("Parameter file does not exist : " + fileName);
				}
				InputStream in = new BufferedInputStream(url.openStream());
				try
				{
					props = new Properties();
					props.load(in);
				}
				finally
				{
					// Closed even if load fails, in which case the IOException propagates and no
					// values are stored.
					in.close();
				}
				// Checked in prepare, so an unknown key fails the load before any value reaches
				// the map.
				if (!allowExtraParams)
				{
					Object extraParameter = findForExtraParameter(parameterDescriptions, props);
					if (extraParameter != null)
					{
						throw new RuntimeException("Extra parameter found in file " +
						                            fileName + " : " + extraParameter);
					}
				}
			}

			protected Object getParameter(String name)
			{
				// props is set by prepare, which loadParameters always calls first.
				return props.getProperty(name);
			}
		};
	}

	/**
	 * Special value that indicates a missing parameter is required.
	 */
	public static final Object REQUIRED = "REQUIRED";

	/**
	 * Skeleton implementation of <code>ParameterLoader</code>.
	 *
	 */
	private abstract static class AbstractLoader implements ParameterLoader
	{
		/**
		 * Each row is {name, Class or null, default}, and a default of REQUIRED makes the value
		 * mandatory.
		 */
		protected final Object[][] parameterDescriptions;

		AbstractLoader(Object[][] parameterDescriptions)
		{
			this.parameterDescriptions = parameterDescriptions;
		}

		public boolean canAccessParameter(String parameterName)
		{
			for (int i = 0; i < parameterDescriptions.length; i++)
			{
				if (parameterName.equals(parameterDescriptions[i][0]))
				{
					return true;
				}
			}
			return false;
		}

		public void loadParameters(HashMap map) throws IOException
		{
			prepare();
			String name;
			Object value;
			Object[] paramType;
			for (int i = 0; i < parameterDescriptions.length; i++)
			{
				paramType = parameterDescriptions[i];
				name = (String) paramType[0];
				value = getParameter(name);
				if (value == null)
				{
					// Try default.
					value = paramType[2];
					// Defaults are stored without conversion, so they must already have the type
					// the getters expect.
					if (value == ParameterLoaders.REQUIRED)
					{
						throw new MissingParameterException("Required parameter is missing : " + name);
					}
				}
				else
				{
					// Convert parameter value?
					Class conf = (Class) paramType[1];
					if (conf != null)
					{
						value = concludeParameterValue(name, value, conf);
					}
				}
				// Values are stored one by one, so an exception partway through leaves earlier
				// ones in the map.
				map.put(name, value);
			}
		}

		protected void prepare() throws IOException
		{
		}

		protected abstract Object getParameter(String name);
	}
}
