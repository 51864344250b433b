package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.ICommunicationDevice;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.type.ELayerType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is a helper for easy setup of a new Stack. Simply give an {@link InputStream} with a set of xml declared
 * {@link AbstractEIConfiguration} and the Stack will be connected together.
 * <p>
 * All {@link ICommunicationDevice} configured will be instantiated and connected together to a stack. If a connection is not
 * possible (IO-Layer and Real existing Device) the objects are returned to the customer connected together and ready to use.
 * The current version however only provides {@link ILayer}, no {@link ICommunicationDevice}.
 * </p>
 */
public class StackFactory {

	/** the logging */
	private static Logger log = null;

	/**
	 * Tries to instantiate the stack/layer interface connected together fromt eh given classes.
	 * <p>
	 * After instantiation the elements will be linked together.
	 * 
	 * Consider following example:
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * try {
	 * 		Class<?>[] classesInConfiguration = {
	 * 			de.aeg.bsg.lib.layer.socket.TcpConfiguration.class, de.aeg.bsg.lib.layer.socket.UdpConfiguration.class };
	 * 		URL configURL = this.getClass().getResource(&quot;/config/testConfiguration_withoutJaxb.xml&quot;);
	 * 		layer = StackFactory.newInstance(configURL.openStream(), classesInConfiguration);
	 * } catch (IOException ioEx) {
	 * 		// handle exception
	 * }
	 * </pre>
	 * 
	 * 
	 * </p>
	 * The Following example is working if the classpath can find the right classes.
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * try {
	 * 		String[] classesInConfiguration = {
	 * 			&quot;de.aeg.bsg.lib.layer.socket.TcpConfiguration&quot;, &quot;de.aeg.bsg.lib.layer.socket.UdpConfiguration&quot; };
	 * 		URL configURL = this.getClass().getResource(&quot;/config/testConfiguration_withoutJaxb.xml&quot;);
	 * 		layer = StackFactory.newInstance(configURL.openStream(), classesInConfiguration);
	 * } catch (IOException ioEx) {
	 * 		// handle exception
	 * }
	 * </pre>
	 * 
	 * 
	 * </p>
	 * 
	 * @param inputStream
	 *            the xml configuration as stream.
	 * @param listOfConfigurationClasses
	 *            a list of strings describing the implemented configuration classes.
	 * @return the final stack as {@link ILayer} object.
	 */
	public static ILayer newInstance(InputStream inputStream, String[] listOfConfigurationClasses) {
		ILayer<?, ?> result = null;
		// Every public entry point must set the shared static logger before initStack. initStack
		// and the helpers use it without a null check.
		log = Logger.getLogger("StackFactory");

		// Declared outside the try so that the ClassNotFoundException handler can name the class
		// that failed. Any unknown name aborts the whole build and returns null; it is not just
		// skipped.
		String currentClassName = "";
		try {
			Class<?>[] classArray = new Class[listOfConfigurationClasses.length];
			int index = 0;
			for (String className : listOfConfigurationClasses) {
				currentClassName = className;
				// Class.forName resolves the name with the class loader of StackFactory.
				classArray[index] = Class.forName(className);
				index++;
			}

			// The classes are already loaded at this point, so the lookup by name inside
			// getPersistor finds them.
			ConfigurationPersistor persistor = getPersistor(classArray);

			List<AbstractEIConfiguration> configurations = persistor.readConfig(inputStream);
			// Passing the empty stack name means only configurations whose stack name equals it,
			// ignoring case, become layers.
			result = initStack(configurations, "");

		} catch (InvalidConfigurationException e) {
			log.error("Configuration has invalid content", e);
		} catch (IOException e) {
			log.error("unhandled exception", e);
		} catch (ClassNotFoundException e) {
			log.fatal("Class " + currentClassName + " not found in configuration. EI Layer will not be instantiated!");
		}

		// Null for any of the caught failures, and also when no layer could be built.
		return result;
	}

	/**
	 * Tries to instantiate the stack/layer interface connected together fromt eh given classes.
	 * <p>
	 * After instantiation the elements will be linked together.
	 * 
	 * Consider following example:
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * try {
	 * 		Class&lt;?&gt;[] classesInConfiguration = {
	 * 			de.aeg.bsg.lib.layer.socket.TcpConfiguration.class, de.aeg.bsg.lib.layer.socket.UdpConfiguration.class };
	 * 		URL configURL = this.getClass().getResource(&quot;/config/testConfiguration_withoutJaxb.xml&quot;);
	 * 		layer = StackFactory.newInstance(configURL.openStream(), classesInConfiguration);
	 * } catch (IOException ioEx) {
	 * 		// handle exception
	 * }
	 * </pre>
	 * 
	 * 
	 * </p>
	 * The Following example is working if the classpath can find the right classes.
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * try {
	 * 		String[] classesInConfiguration = {
	 * 			&quot;de.aeg.bsg.lib.layer.socket.TcpConfiguration&quot;, &quot;de.aeg.bsg.lib.layer.socket.UdpConfiguration&quot; };
	 * 		URL configURL = this.getClass().getResource(&quot;/config/testConfiguration_withoutJaxb.xml&quot;);
	 * 		layer = StackFactory.newInstance(configURL.openStream(), classesInConfiguration);
	 * } catch (IOException ioEx) {
	 * 		// handle exception
	 * }
	 * </pre>
	 * 
	 * 
	 * </p>
	 * 
	 * @param inputStream
	 *            the xml configuration as stream.
	 * @param listOfConfigurationClasses
	 *            a list of implemented configuration classes.
	 * @return the final stack as {@link ILayer} object.
	 */
	public static ILayer newInstance(InputStream inputStream, Class<?>[] listOfConfigurationClasses) {
		ILayer<?, ?> result = null;
		log = Logger.getLogger("StackFactory");

		try {
			// The catch-all below turns every failure in reading or building, including a null
			// persistor, into a logged error and a null result.
			ConfigurationPersistor persistor = getPersistor(listOfConfigurationClasses);
			List<AbstractEIConfiguration> configurations = persistor.readConfig(inputStream);
			result = initStack(configurations, "");
		} catch (Exception e) {
			log.error("unhandled exception while reading configuration", e);
		}

		return result;
	}

	/**
	 * Tries to instantiate the stack/layer interface connected together from the given configuration list.
	 * <p>
	 * After instantiation the elements will be linked together.
	 * 
	 * Consider following example:
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * TcpConfiguration c1 = new TcpConfiguration();
	 * UdpConfiguration c2 = new UdpConfiguration();
	 * List&lt;AbstractEIConfiguration&gt; configurations = new ArrayList&lt;AbstractEIConfiguration&gt;();
	 * configurations.add(c1);
	 * configurations.add(c2);
	 * layer = StackFactory.newInstance(configurations);
	 * </pre>
	 * 
	 * 
	 * </p>
	 * 
	 * @param configurations
	 *            a list of configuration objects
	 * @return the final stack as {@link ILayer} object.
	 */
	public static ILayer newInstance(List<AbstractEIConfiguration> configurations) {
		ILayer<?, ?> result = null;
		log = Logger.getLogger("StackFactory");

		// Same as the overload with a name, but using the empty stack name.
		result = initStack(configurations, "");
		return result;

	}

	/**
	 * Tries to instantiate the stack/layer interface connected together from the given configuration list.
	 * <p>
	 * After instantiation the elements will be linked together.
	 * 
	 * Consider following example:
	 * 
	 * <pre>
	 * ILayer layer = null;
	 * TcpConfiguration c1 = new TcpConfiguration();
	 * UdpConfiguration c2 = new UdpConfiguration();
	 * List&lt;AbstractEIConfiguration&gt; configurations = new ArrayList&lt;AbstractEIConfiguration&gt;();
	 * configurations.add(c1);
	 * configurations.add(c2);
	 * stackName = &quot;test&quot;;
	 * layer = StackFactory.newInstance(configurations, stackName);
	 * </pre>
	 * 
	 * 
	 * </p>
	 * 
	 * @param configurations
	 *            a list of configuration objects
	 * @param stackName
	 *            a working name
	 * @return the final stack as {@link ILayer} object.
	 */
	public static ILayer newInstance(List<AbstractEIConfiguration> configurations, String stackName) {
		ILayer<?, ?> result = null;
		log = Logger.getLogger("StackFactory");

		// stackName is compared, ignoring case, with each configuration's stack name, and it is
		// also set on every layer created.
		result = initStack(configurations, stackName);
		return result;
	}

	/**
	 * Get the corresponding persistor.
	 * 
	 * @param listOfConfigurationClasses
	 *            the configuration.
	 * @return a persistor.
	 */
	private static ConfigurationPersistor getPersistor(Class<?>[] listOfConfigurationClasses) {
		ConfigurationPersistor result = null;
		try {
			Class<?>[] registeredClasses = new Class[listOfConfigurationClasses.length];
			int index = 0;
			for (Class<?> className : listOfConfigurationClasses) {
				// Each class is looked up again by its name through the loader of StackFactory. A
				// class that is visible only to another loader fails here, and the method then
				// returns null.
				Class<?> clazz = Class.forName(className.getName());
				registeredClasses[index++] = clazz;
			}
			result = new ConfigurationPersistor(registeredClasses);
		} catch (ClassNotFoundException e) {
			log.error("Could not locate Configuration class in loaded jars of Application. Please place JAR into classpath! ", e);
		}

		// Null if any configuration class could not be located.
		return result;
	}

	/**
	 * Initializes a new stack.
	 * 
	 * @param configurations
	 *            the configuration.
	 * @return the top layer of the stack.
	 */
	private static ILayer initStack(List<AbstractEIConfiguration> configurations, String stackName) {
		List<ICommunicationDevice<IMessage<?>, IMessage<?>, AbstractEIConfiguration>> layers = new ArrayList<ICommunicationDevice<IMessage<?>, IMessage<?>, AbstractEIConfiguration>>();
		// The ordered list holds at most one configuration per type, in the order communication,
		// session, presentation. A list index is therefore the layer's position from the bottom
		// up.
		List<AbstractEIConfiguration> orderedList = checkAllLayers(configurations, stackName);

		for (AbstractEIConfiguration configuration : orderedList) {
			if (configuration.getStackName().equalsIgnoreCase(stackName)) {
				String className = configuration.getLayerClassName();
				log.debug("about to instantiate '" + className + "'");

				try {
					Class<?> classToInstantiate = Class.forName(className);
					// Needs an accessible no-argument constructor. Without one, the
					// InstantiationException branch below is taken.
					Object newInstance = classToInstantiate.newInstance();

					if (newInstance instanceof ICommunicationDevice) {
						@SuppressWarnings("unchecked")
						ICommunicationDevice<IMessage<?>, IMessage<?>, AbstractEIConfiguration> newLayer = (ICommunicationDevice<IMessage<?>, IMessage<?>, AbstractEIConfiguration>) newInstance;
						// A layer whose configure throws is never added. Its neighbours are then
						// linked directly to each other.
						newLayer.configure(configuration);
						newLayer.setStackName(stackName);
						layers.add(newLayer);
						log.debug("added " + newLayer + " to stack");
					} else {
						// Classes that are not communication devices are skipped in the same way,
						// leaving no gap in the list.
						log.info("Class " + className
								+ " is NOT of type ICommunicationDevice. Class got not instantiated");
					}

				} catch (ClassNotFoundException e) {
					log.error("could not instantiate '" + className + "'. Please correct configuration! LayerName="
							+ configuration.getStackName(), e);
				} catch (InstantiationException e) {
					log.error("Class " + className
							+ " cannot be instantiated! Class does not implement Default Constructor without Parameters!");
				} catch (IllegalAccessException e) {
					log.error("unhandled exception", e);
				} catch (InvalidConfigurationException e) {
					log
							.error("Instance could not be started due to Configuration Issues! Please correct Configuration",
									e);
				}
			}
		}

		// Link all together
		for (int i = layers.size() - 1; i >= 0; i--) {
			ILayer<IMessage<?>, IMessage<?>> upperLayer = layers.get(i);
			if (i > 0) {
				ILayer<IMessage<?>, IMessage<?>> lowerLayer = layers.get(i - 1);
				lowerLayer.register(upperLayer);
			}
		}

		for (int i = layers.size() - 1; i >= 0; i--) {
			ILayer layer = layers.get(i);
		}

		ILayer<?, ?> result = null;
		if (layers.size() > 0) {
			// The highest layer is the entry point of the stack. An empty list returns null.
			result = layers.get(layers.size() - 1);
		}
		return result;
	}

	/**
	 * Simply order the layers as communication - session - presentation, taking the first configuration of each type.
	 * 
	 * @param configurations
	 *            the configurations to order.
	 * @param stackName
	 *            the name of the stack whose configurations are taken.
	 * @return the ordered configurations.
	 */
	private static List<AbstractEIConfiguration> checkAllLayers(List<AbstractEIConfiguration> configurations,
			String stackName) {
		// Each loop stops at the first match, so later configurations of the same type are
		// ignored. Other layer types are dropped, and a missing type simply leaves no entry.
		// Example: [SESSION a, COMMUNICATION b, SESSION c] gives [b, a].
		List<AbstractEIConfiguration> orderedList = new ArrayList<AbstractEIConfiguration>();

		// Put communication layers to the end of the List.
		for (AbstractEIConfiguration configuration : configurations) {
			if (configuration.getStackName().equalsIgnoreCase(stackName)) {
				if (configuration.getLayerType() == ELayerType.COMMUNICATION) {
					orderedList.add(configuration);
					log.debug("added " + ELayerType.COMMUNICATION + ": " + configuration);
					break;
				}
			}
		}

		// Put session layers to the end of the List.
		for (AbstractEIConfiguration configuration : configurations) {
			if (configuration.getStackName().equalsIgnoreCase(stackName)) {
				if (configuration.getLayerType() == ELayerType.SESSION) {
					orderedList.add(configuration);
					log.debug("added " + ELayerType.SESSION + ": " + configuration);
					break;
				}
			}
		}

		// Put presentation layers to the end of the List.
		for (AbstractEIConfiguration configuration : configurations) {
			if (configuration.getStackName().equalsIgnoreCase(stackName)) {
				if (configuration.getLayerType() == ELayerType.PRESENTATION) {
					orderedList.add(configuration);
					log.debug("added " + ELayerType.PRESENTATION + ": " + configuration);
					break;
				}
			}
		}

		return orderedList;
	}

}
