package cmg.stdapp.airnable.protocol;

import java.util.Map;

/**
 * ResultMessageMap wraps a map as a message container, creating the ResultMessage from the map on first use.
 * 
 * <b>References:</b>
 * <ul>
 * <li>{@link Message}
 * <li>{@link ResultMessage}
 * </ul>
 * 
 */
public class ResultMessageMap implements MessageContainer
{
    private final Map<String,Object> m_map;

    
    /**
     * Cached message; stays null until the first getMessage call builds it.
     */
    private ResultMessage m_resultMessage;
    

    /**
     * Creates a ResultMessageMap object, which is a message container for a map.
     * <p>
     * @param map the map to wrap.
     */
    public ResultMessageMap(Map<String,Object> map)
    {
        if (null == map) {throw new NullPointerException("map is null");}
        
        m_map = map;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Message getMessage() throws MapToMessageException
    {
        if (null != m_resultMessage)
        {
            return m_resultMessage;
        }
        
        // If the ResultMessage constructor throws, nothing is cached and the next call tries
        // again; after a success the same object is always returned.
        return m_resultMessage = new ResultMessage(m_map);
    }
}
