/*
 * Prints each card found by CardUtils.retriveCardList on its own line, as the module name and
 * serial joined by Card.toString.
 */
package it.ralvanex.ca.pkcs11.card.test;

import it.ralvanex.ca.pkcs11.card.Card;
import it.ralvanex.ca.pkcs11.card.CardUtils;

import java.util.Iterator;

public class TestCard {
       
    public static void main(String[] args)
    {
        Iterator cardIt = CardUtils.retriveCardList().iterator();
        
        while(cardIt.hasNext())
        {
            Card card = (Card)cardIt.next();
            System.out.println(card);
        }
    }
    
    
}
