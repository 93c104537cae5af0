package com.midevel.cameraftp.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the last item of the list comes into view. A new request is made
 * only after the previous one has made the list grow, so reaching the end of the records stops
 * the requests.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int pagina = 0;          // Ultima pagina pedida
    private int totalAnterior = 0;   // Itens da lista quando a ultima pagina foi pedida
    private boolean carregando = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItens = layoutManager.getItemCount();

        if (carregando && totalItens > totalAnterior) {
            carregando = false;
        }

        if (!carregando && totalItens > 0 && layoutManager.findLastVisibleItemPosition() >= totalItens - 1) {
            carregando = true;
            totalAnterior = totalItens;
            pagina++;
            onLoadMore(pagina, totalItens);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

}
