/*
 * Does nothing for every callback, so callers can hold a debug object whose message events and
 * runs have no effect.
 */
package cmg.stdapp.abm.debug;

import cmg.protocols.abm.messages.AbmMessage;

public class DebugDummy extends AbstractDebug
{
   @Override
   public void cleanup()
   {
   }

   @Override
   public void addMessage(AbmMessage message)
   {
   }

   @Override
   public void expireMessage(String id)
   {
   }

   @Override
   public void removeMessage(String id)
   {
   }

   @Override
   public void run()
   {
   }

}
