package java.management.fusionreactor;

/**
 * The agent's Catalina class loader log manager, held by Management for the agent's own use.
 */
public interface ICatalinaClassLoaderLogManager
{
}
