/*
 * Shows a fixed-position dialog whose text and buttons depend on the winner string, then acts on
 * the button the user picks. An empty string shows the title, and the dialog offers a way back to
 * the table. Any other value is treated as a finished game: it shows the server-closed or
 * game-closed text, or else announces the winner. Only servers get the restart button.
 */
package com.taldetra.cardma;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.taldetra.screens.SharedResources;
import com.taldetra.screens.Tableview;

public class OnGameDialog extends Dialog {
    Tableview tv;
    public OnGameDialog(String title, Skin skin, String winner,Tableview tableview) {
        super(title, skin);
        setMovable(false);

        tv = tableview;
        boolean gameFinished = false;

        // An empty winner string means the game is still running, so gameFinished stays false.
        if(winner.equals("")){
            text(title);
        }else{
            if(winner.equals("ENDED_BY_SERVER")){
                text(" Servidor cerrado ");
                gameFinished = true;
            }else if(winner.equals("NOT_ENOUGH_PLAYERS")){
                text(" Partida cerrada ");
                gameFinished = true;
            }else {
                text(" Gana "+winner+" ");
                gameFinished = true;
            }
        }
        button(" Salir ", "EXIT");
        if(SharedResources.isAServer){button(" Reiniciar ", "RESTART");}
        // Back is offered only while the game has not finished.
        if(!gameFinished){button(" Volver ", "BACK");}

    }

    @Override
    protected void result(Object object) {
        super.result(object);
        // The game kind is read before the table is ended and disposed, so that a restart can
        // build a new table of the same kind.
        String lastGamePlayed = tv.kindOfGame;
        System.out.println("Chosen: " + object);
        if(object.toString().equals("RESTART")){
            tv.endGame();
            SharedResources.goBack(tv); //Disposes and goes back to Create Game
            SharedResources.onGame.dispose(); //Disposes of this instance
            SharedResources.onGame = new Tableview(lastGamePlayed);
            SharedResources.game.setScreen(SharedResources.onGame);
        }else if(!object.toString().equals("BACK")){
            tv.endGame();
            SharedResources.goBack(tv); //Disposes and goes back to the MainMenu/Lobby
            SharedResources.onGame.dispose(); //Disposes of this instance
        }
        // This flag is cleared whatever was chosen, including BACK.
        tv.keyPressed = false;
    }

}
