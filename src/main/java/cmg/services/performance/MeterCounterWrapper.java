/*
 * Adapts one MeterStatisticsHolder to the Counter interface so that getCounters can list meters
 * next to ordinary counters. Identity and location methods forward to the holder's owner, and
 * getValue returns the holder's snapshot. The setters and reset do nothing, and the increment,
 * decrement and differential methods return 0, so the wrapper only reads the meter.
 */
package cmg.services.performance;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.services.counter.ConfigCounterId;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterId;
import cmg.services.counter.ValueType;

class MeterCounterWrapper implements Counter
{

  private MeterStatisticsHolder myHolder = null ;
  private String myName = null;
  private CounterId counterId = null;

  /**
   * aName is the display name built by getCounters; the counter id is built from the holder's
   * owner and name instead, so getCounterId does not reflect aName.
   */
  MeterCounterWrapper( String aName, MeterStatisticsHolder aHolder )
  {
    myName = aName;
    myHolder = aHolder;
    counterId = new ConfigCounterId( aHolder.getOwner(), aHolder.getName() );
  }

  @Override
  public String getActivityId() { return myHolder.getActivity(); }

  @Override
  public String getComponentId() { return myHolder.getOwner().getConfigurationIdentificationName(); }

  @Override
  public CounterId getCounterId()
  {
    return counterId;
  }

  /**
   * Returns the same owner configuration name as getComponentId.
   */
  @Override
  public String getNodeId()
  {
    return myHolder.getOwner().getConfigurationIdentificationName();
  }

  @Override
  public long getValue()
  {
    return myHolder.getSnapshot();
  }

  @Override
  public String getcounterDefinition()
  {
    return null;
  }

  @Override
  public String getActivityType()
  {
    return null;
  }

  @Override
  public long dec()
  {
    return 0;
  }

  @Override
  public long decValue( long dec )
  {
    return 0;
  }

  @Override
  public long getDifferentialValue()
  {
    return 0;
  }

  public Integer getType()
  {
    return 0;
  }

  public ValueType getValueType()
  {
    // Always reports the LEVEL value type.
    return ValueType.LEVEL;
  }

  @Override
  public long inc()
  {
    return 0;
  }

  @Override
  public long incValue( long inc )
  {
    return 0;
  }

  @Override
  public void resetValue()
  {
  }

  @Override
  public void setComponentId( String newComponentId )
  {
  }

  @Override
  public void setNodeId( String newNodeId )
  {
  }

  @Override
  public void setValue( long setValue )
  {
  }

  public boolean isUsed()
  {
    return true;
  }

  public String getCollectionName()
  {
	  return myHolder.getOwner().getCollectionName();
  }

  public NetworkElementInfo getNetworkElementInfo() { return new NetworkElementInfoImpl(""); }

  public long getDifferentialCounterValue()
  {
    return 0;
  }

  public String getServiceCollectionName()
  {
    return myHolder.getOwner().getServiceCollectionName();
  }

  public String getServiceName()
  {
    return myHolder.getOwner().getServiceName();
  }

  public String getPositionInService()
  {
    return myHolder.getOwner().getPositionInService();
  }

}
