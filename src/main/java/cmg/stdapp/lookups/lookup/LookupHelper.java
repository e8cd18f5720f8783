/*
 * Copies attribute values from a JNDI directory entry into a map event. Both lookup methods read
 * the entry name from the event parameter named by queryParam and fetch that entry's attributes
 * from the given DirContext. They then write each attribute's first value back into the same
 * event, either under the attribute ID or under an alias taken from outParameters. The first
 * method can instead run a filtered search, with the filter text read from the event and the scope
 * chosen from searchLevel, and it accepts exactly one match. Failures surface as the lookup
 * exceptions or as NamingException from the context, and neither method returns a value.
 */
package cmg.stdapp.lookups.lookup;

import cmg.stdapp.lookups.lookup.exceptions.MultipleEntriesFoundError;
import cmg.stdapp.lookups.lookup.exceptions.NoAnswerFoundError;
import cmg.stdapp.lookups.lookup.exceptions.NoQueryError;
import cmg.stdapp.lookups.lookup.exceptions.NoQueryParamError;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.logging.SubComponent;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Holds only static members and no mutable fields; each call works on its own locals and on the
 * event it is given.
 */
public class LookupHelper
{     

    /** The detail description for a successfull lookup operation. */
    public static final      String DESC_OK                = "Ok";

    /** The successfull lookup operation return code. */
    public static final     short OK                      = 0;

    /** The internal errors return code. */
    public static final     short INTERNAL_ERROR          = 1;

    /** The communication errors return code. */
    public static final     short COMMUNICATION_ERROR     = 2;


    /** Key to be used to set the appropriate lookup result code as event-parameter */
    public static final String RESULT_KEY                     = "LookUpResultCode";

    /** Key to be used to set the appropriate lookup result description as event-parameter */
    public static final String RESULT_DESC_KEY               =   "LookUpResultDesc";

    public static final String SERVICE_LDAP                 =   "ldap";
    public static final String SERVICE_DNS                  =   "dns";

    /**
     * These scope names are compared case-insensitively with searchLevel; any other value,
     * including a misspelling, leaves the search at object scope, which tests only the named entry
     * itself.
     */
    public static final String LDAP_SCOPE_BASE_LEVEL        =   "BASE_LEVEL";
    public static final String LDAP_SCOPE_ONE_LEVEL         =   "ONE_LEVEL";
    public static final String LDAP_SCOPE_SUBTREE_LEVEL      =   "SUBTREE_LEVEL";




    /**
     * Mutates mapEventIn in place. filterParam and queryParam are names of event parameters, not
     * values, and both must be non-null because their lengths are read before any other check.
     * noOfOutParams is only tested against zero: nonzero maps through outParameters rows of
     * {attribute ID, optional alias}, while zero copies every returned attribute under its own ID.
     */
    public static void lookup(DirContext lookupContext,
                              String[] attributes,
                              String queryParam,
                              String filterParam,
                              String searchLevel,
                              int noOfOutParams,
                              SubComponentLogger subComponentLogger,
                              Object[][] outParameters,
                              MapEvent mapEventIn)
    throws NamingException, NoAnswerFoundError, NoQueryParamError, NoQueryError, MultipleEntriesFoundError {

      SearchControls searchCtrl = new SearchControls();
      // Object scope is the default and stays in force when searchLevel matches none of the three
      // scope names.
      searchCtrl.setSearchScope(SearchControls.OBJECT_SCOPE);

      // Stays null unless the filter block completes; a null value later selects getAttributes
      // instead of search.
      String filterQuery=null;
      Attributes attribs = null;
      // Reused across attributes and emptied before each mapped attribute, so one attribute's
      // value never carries into the next output parameter.
      StringBuilder value = new StringBuilder();

      String name = null;
      NamingEnumeration<? extends Attribute> all = null;



          if(filterParam.length()>0) {
                        // Any exception in this block, for example from a null searchLevel, is
                        // swallowed and resets filterQuery, so the lookup quietly falls back to a
                        // direct attribute read of the named entry.
                        try {
                                // String.valueOf turns whatever object the event holds under
                                // filterParam into the LDAP filter string passed to search.
                                filterQuery  = String.valueOf(mapEventIn.getParameter(filterParam));

                                if(searchLevel.equalsIgnoreCase(LDAP_SCOPE_BASE_LEVEL)) {
                                    searchCtrl.setSearchScope(SearchControls.OBJECT_SCOPE);
                                }else if(searchLevel.equalsIgnoreCase(LDAP_SCOPE_ONE_LEVEL)) {
                                    searchCtrl.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                                }else if(searchLevel.equalsIgnoreCase(LDAP_SCOPE_SUBTREE_LEVEL)) {
                                    searchCtrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
                                }
                                // Limits search results to the same attribute list that the
                                // fallback getAttributes call uses.
                                searchCtrl.setReturningAttributes(attributes);

                        }
                        catch (Exception e) {
                                // ignored: the lookup goes on without a search filter
                                filterQuery = null;
                        }
          }

          if (queryParam.length () > 0) {
                  try {
                    // Any exception while reading or converting the parameter, such as one caused
                    // by a null value, becomes NoQueryParamError naming the parameter key.
                    name = mapEventIn.getParameter(queryParam).toString();
                  }
                  catch (Exception e) {
                    throw new NoQueryParamError("No parameter found in the map-event corresponding to " + queryParam);
                  }

                  if(filterQuery!=null) {

                          // Searches relative to name, using the filter and the scope chosen
                          // above.
                          NamingEnumeration<SearchResult> returnALL = lookupContext.search(name, filterQuery, searchCtrl);
                          int noOfRecordsReturned = 0;
                          try {
                          // The count is checked before next(), so a second match raises
                          // MultipleEntriesFoundError without being read, while exactly one match
                          // leaves its attributes in attribs. For example, a filter matching two
                          // entries under subtree scope fails on the second turn of the loop.
                          while (returnALL.hasMoreElements()) {
                                  noOfRecordsReturned++;
                                  if(noOfRecordsReturned > 1) throw new MultipleEntriesFoundError("Multiple Entries found matching given search criterias i.e. "
                                          + "Search Filter :"+filterQuery+". Please provide filter criteria matching one DN");
                                  SearchResult searchResult = returnALL.next();
                                  attribs = searchResult.getAttributes();
                          }
                          } finally {
                                  // Closes the result enumeration whether the loop ends normally
                                  // or through MultipleEntriesFoundError.
                                  returnALL.close();
                          }
                          // attribs is still null only when the search returned no entries at all.
                          if (attribs==null) throw new NoAnswerFoundError ("There is no value corresponding to the lookup query-" + name);
                  }else {
                          // Without a filter, the named entry is read directly; under JNDI, a null
                          // attributes array asks for all of its attributes.
                          attribs = lookupContext.getAttributes (name, attributes);
                  }

                  all = attribs.getAll();

                  // An entry that has none of the requested attributes is reported as
                  // NoAnswerFoundError rather than leaving the event unchanged.
                  if (!all.hasMoreElements ())    {
                    throw new NoAnswerFoundError ("There is no value corresponding to the lookp query-" + name);
                  }

                  // for every attribute returned from the query
                  while (all.hasMoreElements ()) {
                         Attribute attr = (Attribute)(all.next());
                         subComponentLogger.getLogger(SubComponent.MessageProcessing).finer("attr= " + attr.getID());
                         // Mapped mode writes each attribute at most once, using the first row
                         // whose column 0 equals its ID exactly and case-sensitively; attributes
                         // named in no row are left out of the event. For example, rows
                         // {{"cn","fullName"},{"sn",""}}, with cn values v1 and v2 and sn value w,
                         // add fullName=v1 and sn=w.
                         if (noOfOutParams != 0) {
                                    value.delete (0, value.length ());

                                    // for every output-parameter required in the event
                                    for(int rowIndex = 0; rowIndex < outParameters.length; rowIndex ++) {
                                            // match the query-key with the user-provided key
                                            if(attr.getID().equals (String.valueOf(outParameters[rowIndex][0]))) {
                                                      // copy its value in the param event
                                                      NamingEnumeration<?> values = attr.getAll ();
                                                      // Only the first value is kept; an attribute with no
                                                      // values is still written, as an empty string.
                                                      if(values.hasMore ()) {
                                                              value.append (values.next ().toString ());
                                                      }

                                                      subComponentLogger.getLogger(SubComponent.MessageProcessing).finer("Values: " + value);

                                                      //decide on the output to replace the user-provided key in outputProfile.parameters
                                                      if(outParameters[rowIndex][1] != null && !String.valueOf(outParameters[rowIndex][1]).equals("")) {
                                                          // A null or empty alias in column 1 falls back to
                                                          // the attribute ID as the event key.
                                                          mapEventIn.addParameter (String.valueOf(outParameters[rowIndex][1]), value.toString ());
                                                      }else {
                                                          mapEventIn.addParameter (attr.getID(), value.toString ());
                                                      }
                                                              // Stops at the first matching row, so any later row
                                                              // with the same ID is never used.
                                                              break;
                                            }
                                    }
                         }
                         else {
                                    // return all attributes(possibly more than one) without any user-defined key-value from profile
                                    NamingEnumeration<?> values = attr.getAll ();

                                    // There can be more than one return values, but the code takes the first as the correct.
                                    mapEventIn.addParameter (attr.getID(), values.next ().toString ());
                                    attr.clear();
                         }
                // Empties this Attribute object once its value has been copied into the event, for
                // mapped and unmapped attributes alike.
                attr.clear();
               }
            all.close();
      }
      else throw new NoQueryError ("No query parameter specified.");
      all = null;
      name = null;
      value = null;
    }



    /**
     * Follows the method above but without the filter step. The entry named by the queryParam
     * event parameter is always read with getAttributes, so at most one entry is involved, and the
     * output mapping rules are identical.
     */
    public static void lookup(DirContext lookupContext,
            String[] attributes,
            String queryParam,
            int noOfOutParams,
            SubComponentLogger subComponentLogger,
            Object[][] outParameters,
            MapEvent mapEventIn)
    throws NamingException, NoAnswerFoundError, NoQueryParamError, NoQueryError {



      StringBuilder value = new StringBuilder ();

      String name = null;

      // An empty queryParam raises NoQueryError; a null one fails on length() before that check.
      if (queryParam.length () > 0) {
              try {
                // Any failure reading or converting the parameter value becomes NoQueryParamError.
                name = mapEventIn.getParameter(queryParam).toString();
              }
              catch (Exception e) {
                throw new NoQueryParamError("No parameter found in the map-event corresponding to " + queryParam);
              }

              Attributes attribs = lookupContext.getAttributes (name, attributes);

              NamingEnumeration<? extends Attribute> all = attribs.getAll();

              // An entry with none of the requested attributes becomes NoAnswerFoundError.
              if (!all.hasMoreElements ())    {
                throw new NoAnswerFoundError ("There is no value corresponding to the lookp query-" + name);
              }

              // for every attribute returned from the query
              while (all.hasMoreElements ()) {
                     Attribute attr = (Attribute) (all.next ());
                     subComponentLogger.getLogger(SubComponent.MessageProcessing).finer ("attr= " + attr.getID ());
                     // A nonzero value only switches on mapping; the rows scanned come from
                     // outParameters.length, not from this count.
                     if (noOfOutParams != 0) {

                                value.delete (0, value.length ());

                                // for every output-parameter required in the event
                                for(int rowIndex = 0; rowIndex < outParameters.length; rowIndex ++) {
                                        // match the query-key with the user-provided key
                                        if(attr.getID ().equals (String.valueOf(outParameters[rowIndex][0]))) {
                                                  // copy its value in the param event
                                                  NamingEnumeration<?> values = attr.getAll ();

                                             // Keeps just the first value; the buffer was emptied
                                             // above, so an attribute with no values maps to an
                                             // empty string.
                                             if(values.hasMore ()) {
                                                      value.append (values.next ().toString ());
                                             }

                                             subComponentLogger.getLogger(SubComponent.MessageProcessing).finer("Values: " + value);

                                             //decide on the output to replace the user-provided key in outputProfile.parameters
                                             if(outParameters[rowIndex][1] != null && !String.valueOf(outParameters[rowIndex][1]).equals("")) {
                                                 mapEventIn.addParameter (String.valueOf(outParameters[rowIndex][1]), value.toString ());
                                             }else {
                                                 mapEventIn.addParameter (attr.getID(), value.toString ());
                                             }
                                             // The first matching row wins, and later rows with
                                             // the same ID are ignored.
                                             break;
                                        }
                                }

                     }
                     else {
                                // return all attributes(possibly more than one) without any user-defined key-value from profile
                                NamingEnumeration<?> values = attr.getAll ();

                                // There can be more than one return values, but the code takes the first as the correct.
                                mapEventIn.addParameter (attr.getID(), values.next ().toString ());
                                attr.clear();
                     }
            // Clears the attribute after its value is copied, whether or not a row matched it.
            attr.clear();
           }
      all.close();
      }
      else throw new NoQueryError ("No query parameter specified.");
      name = null;
      value = null;
    }

}
