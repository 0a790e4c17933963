package com.minezo.iwss.certadmin;

import com.minezo.framework.keeper.Keeper;

/**
 * A Keeper that can handle 4 types of notification:
 * <br>- detected unexpected exception
 * <br>- detect and handle a problem that should not have occurred
 * <br>- handle and report a user-caused error during an operation
 * <br>- report information back to the user (for example, "cert cleanup had no effect" operations)
 */
public class NoteKeeper
   {
   private final Keeper m_keeper;

   /**
    * Each call creates its own Keeper under the given name; the constructor is private, so this is
    * the only way to create one.
    */
   public static NoteKeeper make(String name)
      {
      Keeper keeper = new Keeper(name);
      return new NoteKeeper(keeper);
      }
   
   private NoteKeeper(Keeper keeper)
      {
      m_keeper = keeper;
      }
   
   /**
    * Package-private so that only classes in this package can reach the wrapped Keeper; everything
    * else goes through the counting and reporting methods below.
    */
   Keeper getKeeper()
      {
      return m_keeper;
      }

   public int size()
      {
      return m_keeper.size();
      }
   public int problems()
      {
      return m_keeper.problems();
      }
   public int userNotes()
      {
      return m_keeper.userNotes();
      }
   public boolean hasProblems()
      {
      return m_keeper.hasProblems();
      }
   public boolean hasUserNotes()
      {
      return m_keeper.hasUserNotes();
      }
   
   public String getUserNotes()
      {
      return m_keeper.getUserNotes();
      }
   
   public String getProblems()
      {
      return m_keeper.getProblems();
      }
   
   public String toString()
      {
      return m_keeper.toString();
      }
   
   public void clear()
      {
      m_keeper.clear();
      }
   }
