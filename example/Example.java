/*
 * Binds ServerConfig to a file through ConfigurationFactory, reads two values through its getters,
 * changes one through its setter and then saves the proxy back to that same file.
 */
import java.io.File;

import me.brilanix.ConfigurationFactory;
import me.brilanix.ConfigurationType;
import me.brilanix.annotation.Comment;
import me.brilanix.annotation.ConfigParam;
import me.brilanix.annotation.ConfigSource;

/** Opens the configuration file named on the command line, prints a value, sets one and saves. */
public class Example {

    @ConfigSource(value = "server.yml", type = ConfigurationType.YAML, classComment = "Server settings")
    public interface ServerConfig {
        @ConfigParam(name = "host", defaultValue = "localhost", copyDefault = true)
        @Comment("Address the server listens on")
        String getHost();

        @ConfigParam(name = "motd", defaultValue = "Welcome")
        @Comment("Message of the day")
        String getMotd();

        void setMotd(String motd);
    }

    public static void main(String[] args) throws Exception {
        // The file comes from the first argument, so running without one throws
        // ArrayIndexOutOfBoundsException.
        ServerConfig config = ConfigurationFactory.createConfig(new File(args[0]), ServerConfig.class);
        System.out.println("host = " + config.getHost());
        System.out.println("motd = " + config.getMotd());
        config.setMotd("Hello from the example");
        // The setter changes the proxy, and this explicit call writes the new message to the file.
        ConfigurationFactory.saveConfiguration(config);
    }
}
