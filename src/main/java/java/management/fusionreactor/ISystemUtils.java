package java.management.fusionreactor;

/**
 * The agent's system utilities, held by Management for the agent's own use.
 */
public interface ISystemUtils
{
}
