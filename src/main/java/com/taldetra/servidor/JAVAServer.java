/*
 * Server build entry point: the constructor marks SharedResources as a server and registers this
 * game, then create loads the Spanish card set, captures the Back key and opens the main menu.
 */
package com.taldetra.servidor;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.taldetra.screens.MainMenu;
import com.taldetra.screens.SharedResources;

public class JAVAServer extends Game
{
	
    public JAVAServer() {
    	SharedResources.isAServer = true;
    	SharedResources.game = this;
    	
    }

    @Override
    public void create()
    {
    	SharedResources.loadSpanishSet();
    	
    	Gdx.input.setCatchBackKey(true);
	   
    	SharedResources.mainMenu = new MainMenu(this);
    	setScreen(SharedResources.mainMenu);
    }

    

    @Override
    public void dispose()
    {
    }
}
