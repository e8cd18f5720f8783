package com.inprise.vbroker.orb;

/*
 * Stand-in for the VisiBroker ORB class that cmg.util.CorbaUtil names as org.omg.CORBA.ORBClass (the
 * VisiBroker ORB is not served). It is the GlassFish ORB of the build under that name; the VisiBroker
 * options that CorbaUtil sets (ORBconnectionMax, vbroker.agent.*) mean nothing to it and are ignored.
 * The ORB's own JMX beans are left out: the gmbal library of the build cannot describe them on this
 * Java, and ORB.init would fail.
 */
public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
	@Override
	public void createORBManagedObjectManager()
	{
		mom = org.glassfish.gmbal.ManagedObjectManagerFactory.createNOOP();
	}
}
