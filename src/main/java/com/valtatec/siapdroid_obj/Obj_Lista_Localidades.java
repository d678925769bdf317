/*
 * Holds the survey's localities loaded from the database, with a cursor index over them. carrega
 * must run before any other method except getQtd_Localidades, which treats an unloaded list as
 * empty. The moving methods clamp the index at both ends, and the three array getters return
 * values in list order, so index i refers to the same locality in all of them.
 */
package com.valtatec.siapdroid_obj;

import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.util.List;

public class Obj_Lista_Localidades {

	private List<Obj_Localidade> lista = null;
	
	/**
	 * Cursor position; setIndexAtual stores any value unchecked, so callers must keep it within 0
	 * to size-1 for getAtual to work.
	 */
	private int indexAtual = 0;

    // ---------------------------------------------------------------------
	public void carrega(String pesquisa_codigo)
	{
		// Opens and closes the database around the load, replacing any previous list; the index is
		// not reset.
		Util_db.abreDB(true);

		lista = Util_db_siap.carregaLocalidades(pesquisa_codigo);

		Util_db.fechaDB();
	}

    // ---------------------------------------------------------------------
	public Obj_Localidade getAtual()
	{
		if (lista.size() <= 0)
			return null;
		else
			return lista.get(indexAtual);
	}

    // ---------------------------------------------------------------------
	public Obj_Localidade getProxima()
	{
		if (lista.size() == 0)  return null;

		// Stays on the last item instead of advancing past it: with 3 items and index 2, it
		// returns item 2 again.
		if ((indexAtual + 1) < lista.size())
		{
			indexAtual += 1;
		}

		return lista.get(indexAtual);
	}

    // ---------------------------------------------------------------------
	public Obj_Localidade getLocalidadePeloCodigo(String codigo)
	{
		// An empty code selects the first locality, so the list must not be empty; an unknown code
		// returns null and leaves the index unchanged.
		if (codigo.equalsIgnoreCase(""))
		{
	        indexAtual =  0;
			return lista.get(0);
		}

		for (int i = 0; i < lista.size(); i++)
		{
			if (lista.get(i).getCodigo().equalsIgnoreCase(codigo))
			{
		        indexAtual =  i;
				return lista.get(indexAtual);
			}
		}
		return null;
	}

    // ---------------------------------------------------------------------
	public Obj_Localidade getAnterior()
	{
        // Clamped at 0, so from the first item it returns that item again.
        if (indexAtual > 0)
		  indexAtual -= 1;

		return lista.get(indexAtual);
	}

	//  ****************************************************************************************
	public int getIndexAtual()
	{
		return indexAtual;
	}

	//  ****************************************************************************************
    public void setIndexAtual(int index)
    {
		indexAtual = index;
    }

    // ---------------------------------------------------------------------
	public int getQtd_Localidades()
	{
		if (lista == null)
			return 0;
		else
			return lista.size();
	}

    // ---------------------------------------------------------------------
	public boolean isUltima()
	{
		// True when the cursor is on the final item; for an empty list it is false, since 0+1
		// differs from 0.
		return (indexAtual + 1) == lista.size();
	}

    // ---------------------------------------------------------------------
    public boolean isPrimeira()
    {
        return indexAtual == 0;
    }

    // ---------------------------------------------------------------------
    public void first()
    {
        indexAtual = 0;
    }

    // ---------------------------------------------------------------------
    public boolean isVazia()
    {
        return (lista.size() == 0);
    }

	//  ****************************************************************************************
	public String[] getListaDescricoes()
	{
        String[] valores = new String[lista.size()];

        for (int i=0; i< lista.size(); i++ ) {
            valores[i] = lista.get(i).getDescricao();
        }
        return valores;
	}

	//  ****************************************************************************************
	public String[] getListaCodigos()
	{
		String[] valores = new String[lista.size()];

		for (int i=0; i< lista.size(); i++ ) {
			valores[i] = lista.get(i).getCodigo();
		}
		return valores;
	}

	//  ****************************************************************************************
	public String[] getListaIds()
	{
		String[] valores = new String[lista.size()];

		for (int i=0; i< lista.size(); i++ ) {
			valores[i] = Integer.toString(lista.get(i).getId());
		}
		return valores;
	}

}
