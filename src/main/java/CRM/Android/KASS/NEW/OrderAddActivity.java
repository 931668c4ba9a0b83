/*
 * Screen for creating a new order: it gathers the customer, title, status, creation time, reminder
 * time, sharing flag and a product list, then sends the order to the server. onCreate reads
 * whether a customer was passed in, then findViews, initBar and addListeners wire the views. Row
 * clicks open picker activities, and onActivityResult writes their answers into the shared fields
 * customerID, firstname/lastname, orderstaus, index, createtime and OrderProductInfoList. Saving
 * checks those fields, builds an Order, calls OrderNet.insert, and on success returns the created
 * order with result code 1 and closes the screen.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.OrderProductListAddAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAddActivity  extends BaseActivity {
	

    private MobileHeader mh_header;
	
	private EditText txt_title,txt_customerID,txv_total;
	private TextView txv_customer,txv_createdtime,txv_status,txv_allow_group;
	private TableRow tr_customer,tr_createtime,tr_status;
	private TextView txv_time1;
	private TableRow txv_time;
	private LinearLayout allowlLayout;
	private ListView orderproductListView;
	/**
	 * Products picked for the order. onActivityResult appends to this list, and the adapter and
	 * the total both read it.
	 */
	private ArrayList<OrderProduct> OrderProductInfoList=new ArrayList<OrderProduct>();
	private OrderProductListAddAdapter adapter;
	LoadingDialog loadingDialog;
	/**
	 * customerID stays null until it comes from the launching intent or from the customer picker;
	 * both save paths refuse to save while it is null or empty.
	 */
	private String customerID=null,customerName=null; 
	private boolean fromCustomer=false;
	private TextView prouduct,prouductsize;
	/**
	 * Set when the activity object is built; only a result from the created-time picker (request
	 * 4) replaces it, and its value is sent as order_created.
	 */
	private Date createtime=Util.getSystemDateTime();
	
    ImageSwitcher is;
    /**
     * images and allow_group are parallel arrays read at the same index; index is also sent as
     * is_share, so it is always "0" or "1". Starting at 1 selects the second entry of each.
     */
    private int[] images={R.drawable.allow_group,R.drawable.allow_group_not};
    private int[]allow_group={R.string.order_allow_group,R.string.order_allow_group_not};
    private int index=1;
    String firstname,lastname;
    /**
     * Holds the position the status picker returns and is sent as the order's status string; it
     * stays 0 if no status is ever picked.
     */
    int orderstaus=0;
    private boolean isperson=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_add);
        // isperson is true whenever the account's position is anything other than "1".
        setIsperson(!"1".equals(((MyApp) getApplication()).getAccount().user.getPosition())); 
        // These fields must be set before findViews, which reads fromCustomer and customerName.
        if(getIntent().hasExtra("fromCustomer")){
        	fromCustomer=getIntent().getBooleanExtra("fromCustomer", false);
        	if(fromCustomer){
        		customerID=getIntent().getStringExtra("customerID");
        		customerName=getIntent().getStringExtra("customerName");        		
        	}
        }
        findViews();
        initBar();
        addListeners();
        adapter = new OrderProductListAddAdapter(this, OrderProductInfoList, false); // 可编辑模式
		orderproductListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Util.SolveListViewAndScrollView(orderproductListView);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	/**
	 * Builds a header whose cancel button closes the screen and whose save button does the same
	 * checks and insert as the action-bar save. This path sends no reminder and does not post
	 * products.
	 */
	private void initHeader(){
		mh_header=(MobileHeader) findViewById(R.id.groupheader);
		mh_header.setTitleText(R.string.order_add);
		mh_header.setLeftButtonText(R.string.m_cancel);
		mh_header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mh_header.setRightButtonText(R.string.m_save);
		mh_header.setRightButtonOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order (customer, then title, then status); the first one that
				// fails shows its toast and nothing is sent.
				if(customerID==null||"".equals(customerID)){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_customer_isnull));
				}else if(txt_title.getText().toString().trim()==null||"".equals(txt_title.getText().toString().trim())){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_title_isnull));
				}else if(txv_status.getText().toString().trim()==null||"".equals(txv_status.getText().toString().trim())){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_status_isnull));
				}
				else{
					final Order order;
					order=new Order();
					order.customer_id=customerID;
					order.order_title=txt_title.getText().toString().trim();
					// The status is sent as the picker position in text, e.g. position 4 becomes
					// "4".
					order.status=orderstaus+"";
					order.order_created=Util.DateTimeToString(createtime);
					order.price=getTxv_total().getText().toString().trim();
					order.is_share=index+"";
			        // A customer passed in by intent arrives only as one name, so it is stored as
			        // lastname with an empty firstname.
			        if(fromCustomer){
			        	order.setFirstname("");
			        	order.setLastname(customerName);
			        }else{
			        	order.setFirstname(firstname);
			        	order.setLastname(lastname);
			        }
			        // The dialog cannot be cancelled (set in findViews), so each callback below
			        // must dismiss it.
			        loadingDialog.show();
					OrderNet orderNet=new OrderNet(OrderAddActivity.this,((MyApp)getApplication()).getAuthToken());
					orderNet.insert(order, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							loadingDialog.dismiss();
							MyApp myapp = (MyApp) getApplication();
							myapp.setDataChange(true);
							
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							Order order1=(Order) response;
							// Copies the names from the sent order onto the returned one before
							// handing it back to the caller.
							order1.setLastname(order.getLastname());
			        		order1.setFirstname(order.getFirstname());
							bundle.putSerializable("arrayList", order1);
							intent.putExtras(bundle);
							// The caller gets result code 1 and the created order under the key
							// "arrayList".
							setResult(1, intent);
							finish();
						}
						
						@Override
						public void onError(Object response) {
							loadingDialog.dismiss();
							((MyApp)getApplication()).showToastMessage(response.toString());
						}
					});
				}
			}
		});
		
		mh_header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}
    /**
     * Action-bar setup. Its save action sends the reminder text and, after the order is created,
     * the picked products.
     */
    private void initBar(){
    	hideAllItem();
    	actionBar.setTitle(R.string.order_add); // 添加销售机会
    	setHomeSelected(new MethodBuilder(){
            @Override
            public void startMethod() {
                finish();
            }
        });
        setMoreItemVisible(true);
        setMoreIcon(R.drawable.action_ok);
        
        setMoreSelected(new MethodBuilder(){
            @Override
            public void startMethod() {
            	if(customerID==null||"".equals(customerID)){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_customer_isnull));
				}else if(txt_title.getText().toString().trim()==null||"".equals(txt_title.getText().toString().trim())){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_title_isnull));
				}else if(txv_status.getText().toString().trim()==null||"".equals(txv_status.getText().toString().trim())){
					((MyApp)getApplication()).showToastMessage(getString(R.string.order_status_isnull));
				}
				else{
					final Order order;
					order=new Order();
					order.customer_id=customerID;
					order.order_title=txt_title.getText().toString().trim();
					order.status=orderstaus+"";
					order.order_created=Util.DateTimeToString(createtime);
					order.price=getTxv_total().getText().toString().trim();
					order.is_share=index+"";
					// Reminder text is sent as shown in the time row, which has no seconds; it is
					// empty if no time was picked.
					order.setRemind(txv_time1.getText().toString().trim());
			        if(fromCustomer){
			        	order.setFirstname("");
			        	order.setLastname(customerName);
			        }else{
			        	order.setFirstname(firstname);
			        	order.setLastname(lastname);
			        }
			        
			        loadingDialog.show();
					final OrderNet orderNet=new OrderNet(OrderAddActivity.this,((MyApp)getApplication()).getAuthToken());
					orderNet.insert(order, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							loadingDialog.dismiss();
							MyApp myapp = (MyApp) getApplication();
							myapp.setDataChange(true);
							
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							final Order order1=(Order) response;
							// Products can only be posted once the server has assigned the order
							// id, so each product's order_id is filled from the response first.
							if(OrderProductInfoList.size()>0){
								for(OrderProduct op:OrderProductInfoList)
									op.order_id=order1.id;
								// This request is not awaited: setResult and finish run at once.
								// Its failure only shows a toast, and its success is ignored.
								orderNet.insertOrderCustomProducts(order1.id,OrderProductInfoList, new RESTListener() {
									
									@Override
									public void onSuccess(Object response) {
									}
									
									@Override
									public void onError(Object response) {
										((MyApp)getApplication()).showToastMessage(response.toString());
									}
								});
							}
							
							order1.setLastname(order.getLastname());
			        		order1.setFirstname(order.getFirstname());
							bundle.putSerializable("arrayList", order1);
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
						
						@Override
						public void onError(Object response) {
							loadingDialog.dismiss();
							((MyApp)getApplication()).showToastMessage(response.toString());
						}
					});
				}
            }
        });
    }
	
	
	/**
	 * Finds the form views and fills defaults. The loading dialog is also created here, so it
	 * exists before any save can run.
	 */
	private void findViews(){
		txt_title=(EditText) findViewById(R.id.txt_title);
		setTxv_total((EditText) findViewById(R.id.txv_total));
		txv_customer=(TextView) findViewById(R.id.txv_customer);
		txv_createdtime=(TextView) findViewById(R.id.txv_createdtime);
		txv_time=(TableRow) findViewById(R.id.time);
		txv_time1=(TextView) findViewById(R.id.time1);
		txv_status=(TextView) findViewById(R.id.txv_status);
		tr_customer=(TableRow) findViewById(R.id.tr_customer);
		tr_createtime=(TableRow) findViewById(R.id.tr_createtime);
		tr_status=(TableRow) findViewById(R.id.tr_status);
		txv_allow_group=(TextView) findViewById(R.id.txv_alllow_group);;
		prouduct=(TextView) findViewById(R.id.product);;
		allowlLayout=(LinearLayout) findViewById(R.id.allowgroup);
		orderproductListView=(ListView) findViewById(R.id.productlist);
		// With a preset customer the name is shown, the row is disabled, and addListeners leaves
		// its click listener off.
		if(fromCustomer){
			actionBar.setTitle(customerName);
			txv_customer.setText(customerName);
			tr_customer.setEnabled(false);
		}
		prouduct.setVisibility(View.VISIBLE);
		txt_title.setHint(getText(R.string.order_input_name));
		txv_createdtime.setText(Util.DateTimeToString(createtime));
		getTxv_total().setText("0");
		// The default status text is the first "order" config value when that list is non-empty;
		// orderstaus keeps its initial 0.
		if(((MyApp)getApplication()).getCategoryConfig("order")!=null&&((MyApp)getApplication()).getCategoryConfig("order").size()!=0)
		txv_status.setText(((MyApp)getApplication()).getCategoryConfig("order").get(0).config_value);

		loadingDialog=new LoadingDialog(OrderAddActivity.this,R.style.dialog_window2, 0);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
	}
	/**
	 * Wires the share toggle and the picker rows. Request codes: 1 customer, 2 products, 3 status,
	 * 4 created time, 15 reminder time.
	 */
	private void addListeners(){
	       is = (ImageSwitcher) findViewById(R.id.ImageSwitcher);

	        is.setFactory(new ViewSwitcher.ViewFactory() {  
            public View makeView() {  
              ImageView i = new ImageView(OrderAddActivity.this);  
                // Fully transparent background, so only the drawable is visible.
                i.setBackgroundColor(0x00000000);
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);  
                i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  
                        FrameLayout.LayoutParams.WRAP_CONTENT));  
                return i;  
            }  
        });  
  
        is.setImageResource(images[index]);
        txv_allow_group.setText(allow_group[index]);

        is.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
            	MobclickAgent.onEvent(OrderAddActivity.this, "SalesShareBlockClick");
                // With two images, the index alternates 1 → 0 → 1 on each tap.
                index++;  
                if (index >= images.length)  
                    index = 0;  
                is.setImageResource(images[index]); 
                txv_allow_group.setText(allow_group[index]);;
            }  
        });  
		if(!fromCustomer)
		tr_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderAddActivity.this, CustomerBrowseActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		tr_createtime.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Intent i = new Intent(OrderAddActivity.this, DateTimePickerVpiDialog.class);
	                i.putExtra("title", getString(R.string.order_datetime));
	                startActivityForResult(i, 4);
	            }
	        
        });
		
		// Opens the same date picker as the created-time row but with request 15, which
		// onActivityResult uses to fill the reminder row instead of createtime.
		txv_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderAddActivity.this, DateTimePickerVpiDialog.class);
                i.putExtra("title", "业务时间");
                startActivityForResult(i, 15);
			}
		});
		tr_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(OrderAddActivity.this, "SalesStatusClick");
				Intent intent=new Intent(OrderAddActivity.this, TaskLayoutActivity.class);
				List<Config> configs=((MyApp)getApplication()).getCategoryConfig("order");
				// The status picker opens only when status configs exist; their values are passed
				// in list order as "TaskArray".
				if(configs!=null){
					String[] orderStrings=new String[configs.size()];
					for (int i = 0; i < configs.size(); i++) {
						orderStrings[i]=configs.get(i).config_value;
					}
					intent.putExtra("TaskArray", orderStrings);
					startActivityForResult(intent, 3);
				}
				
			}
		});
		
		
		prouduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent intent=new Intent(OrderAddActivity.this, OrderAddProductActivity.class);
					startActivityForResult(intent, 2);
			}
		});
	}
	
	/**
	 * Adds up quantity × price over the list. A price counts as "0" when custom_product or price
	 * is null. Example: quantity "2" at "10.5" plus quantity "3" with no custom product gives
	 * 21.0. Integer.parseInt throws if a quantity is not an integer.
	 */
	public double Count(ArrayList<OrderProduct> list){
		double t=0;
		for (OrderProduct orderProduct : list) {
			t+=(Integer.parseInt(orderProduct.quantity)*Double.parseDouble((orderProduct.custom_product!=null&&orderProduct.price!=null)?orderProduct.price:"0"));
		}
		return t;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker that returns no data leaves every field unchanged.
		if(data!=null){
			Bundle bundle=data.getExtras();
			// Dispatch is on resultCode. Codes 2 and 4 also check requestCode: result 4 comes from
			// both date pickers.
			switch (resultCode) {
			case 1:
				customerID=bundle.getString("customerID");
				firstname=bundle.getString("firstname");
				lastname=bundle.getString("lastname");
				// Shows the name as "firstname lastname"; these same values are sent with the
				// order.
				txv_customer.setText(firstname+" "+lastname);
				break;

			case 2:
				//产品
				if (requestCode==2) {
					ArrayList<OrderProduct> productlist=(ArrayList<OrderProduct>) data.getSerializableExtra("productList");
					if(productlist!=null){
						for(OrderProduct product:productlist){
							product.setState(2);
							// Copying the catalogue price here makes Count see a non-null
							// custom_product and price for picked items.
							product.price=product.custom_product.price;
							OrderProductInfoList.add(product);
						}
						
						// The total is recomputed over the whole list, earlier batches included,
						// and shown as a double string such as "21.0".
						getTxv_total().setText(Count(OrderProductInfoList)+"");
						// The adapter is rebuilt so the list view reflects the appended products.
						adapter = new OrderProductListAddAdapter(this, OrderProductInfoList, false); // 可编辑模式
						orderproductListView.setAdapter(adapter);
			    		adapter.notifyDataSetChanged();
						Util.SolveListViewAndScrollView(orderproductListView);
					}
				
				}
				break;
			case 3:
				txv_status.setText(bundle.getString("value"));
				orderstaus=bundle.getInt("position");
				// status 4 switches sharing on
				if(orderstaus == 4){
					index = 0;
					is.setImageResource(images[index]); 
	                txv_allow_group.setText(allow_group[index]);
				}else {
					// Every status other than position 4 resets index to 1, so each status pick
					// overrides a manual tap on the share toggle.
					index = 1;
					is.setImageResource(images[index]); 
	                txv_allow_group.setText(allow_group[index]);
				}
				break;
			case 4:
				// The reminder row shows the time without seconds; request 4 instead replaces
				// createtime, which is then sent as order_created.
				if (requestCode==15) {
					Date task_starttime = Util.StringToDateTimeWithZone(data.getStringExtra("DateTime"));
					txv_time1.setText(Util.DateTimeToStringWithoutSecond(task_starttime));
					
				}else if(requestCode==4){
					createtime = Util.StringToDateTimeWithZone(bundle
	
							.getString("DateTime"));
					txv_createdtime.setText(Util.DateTimeToString(createtime));
				}
				break;
			}
		}
	}
	/**
	 * Both save paths read the price from this field as the user left it, which may differ from
	 * the computed total.
	 */
	public EditText getTxv_total() {
		return txv_total;
	}
	public void setTxv_total(EditText txv_total) {
		this.txv_total = txv_total;
	}
	public boolean isIsperson() {
		return isperson;
	}
	public void setIsperson(boolean isperson) {
		this.isperson = isperson;
	}

	
}
